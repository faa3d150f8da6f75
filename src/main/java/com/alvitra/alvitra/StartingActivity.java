/*
 * Picks the first screen at launch. Once the storage permissions are granted, it tries a Facebook
 * or stored-email login against the server and routes to the main, bootstrap or login screen. The
 * Facebook SDK is initialized in onCreate before goNextStep reads the current profile and token.
 * Both login requests share fbSignInRequestHandler, whose answer picks the next screen; a failed
 * request falls back to the login screen after a half-second delay. Each screen is opened for a
 * result, and this activity finishes once one returns.
 */
package com.alvitra.alvitra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.alvitra.alvitra.bootstrap.BootstrapActivity;
import com.alvitra.alvitra.object.User;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class StartingActivity extends AppCompatActivity {

    Alvitra mApp;
    /**
     * Facebook token read in goNextStep. It is also copied into mApp.fbAccessToken for the SNS
     * signup in SignupActivity.
     */
    String mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        setContentView(R.layout.activity_starting);

        // When permissions still need granting, nothing more happens here;
        // onRequestPermissionsResult carries the flow on.
        if(checkPermissionAndRequest())
            goNextStep();
    }

    private void goNextStep() {
        mApp = (Alvitra)getApplication();
        // Profile is fetched when Facebook Login is successed
        if(Profile.getCurrentProfile() != null){ // try facebook login
            // A profile without a token cannot sign in, so the login screen opens instead.
            if(AccessToken.getCurrentAccessToken() == null)
                goNextPage();
            else {
                mAccessToken = AccessToken.getCurrentAccessToken().getToken();
                mApp.fbAccessToken = mAccessToken;
                requestFBStart();
            }
        } else if(mApp.checkEmailLoginAvailablity()) { // try e-mail login
            requestEmailStart();
        } else { // go to next page
            goNextPage();
        }
    }

    private void requestEmailStart(){
        RequestParams params = new RequestParams();
        // The credentials come from the values saved under the keys email and pwd.
        params.put("mailAddr", mApp.preferences.getString("email"));
        params.put("password", mApp.preferences.getString("pwd"));

        Log.i(Alvitra.TAG, "fbstart!");
        HttpRequestHelper.post("auth/login", params, fbSignInRequestHandler);
    }

    private void requestFBStart() {
        RequestParams params = new RequestParams();
        params.add("access_token", mAccessToken);
        HttpRequestHelper.post("users/start_fb", params, fbSignInRequestHandler);
    }

    /**
     * Handles answers from both auth/login and users/start_fb. An ack of 1 means signed in, and
     * the user JSON becomes mApp.myProfile; any other ack opens the login screen.
     */
    JsonHttpResponseHandler fbSignInRequestHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            try {
                int ack = response.getInt("ack");
                Log.i(Alvitra.TAG, "ack: " + ack);
                if(ack == 1) {
                    mApp.myProfile = User.parseFromJson(response.getJSONObject("user"));

                    // One tag opens BootstrapActivity; two or more open MainActivity.
                    if(mApp.myProfile.mTags.length() < 2) {
                        goBootstrappingPage();
                    } else {
                        goMainPage();
                    }
                } else {
                    goNextPage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Either failure overload, with a JSON or a plain-text body, falls back to the login
        // screen.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            goNextPage();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            goNextPage();
        }
    };

    private void goBootstrappingPage() {
        Intent i = new Intent(this, BootstrapActivity.class);
        startActivityForResult(i, 2);
    }

    private void goMainPage() {
        Intent i = new Intent(this, MainActivity.class);
        startActivityForResult(i, 12311);
    }

    private void goNextPage() {
        // The half-second sleep runs on a background thread, so the starting screen stays visible
        // without blocking the UI. onPostExecute then opens LoginActivity on the UI thread with
        // request code 1.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                Intent i = new Intent(StartingActivity.this, LoginActivity.class);
                startActivityForResult(i, 1);
            }
        }.execute();
    }

    /**
     * Returns true when nothing needs asking: below Android M, or when both storage permissions
     * are already granted. Otherwise it asks for the missing ones and returns false.
     */
    private boolean checkPermissionAndRequest() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int res = 0;
            String[] permissionId = null;


            // res is a bit set: 1 when read is missing, 2 when write is missing. With read granted
            // and write denied, res is 2 and only write is requested; with both missing, res is 3
            // and both are requested.
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                res += 0x0001;
            }
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                res += 0x0002;
            }

            switch(res) {
                case 0:
                    return true;
                case 1:
                    permissionId = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                case 2:
                    permissionId = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    break;
                case 3:
                    permissionId = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    break;
                default:
                    break;
            }
            // Code 100 comes back through onRequestPermissionsResult.
            requestPermissions(permissionId, 100);

            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish runs after every result, so this activity closes once any screen it started
        // returns.
        if(requestCode == Activity.RESULT_OK){ // Main in automatically.
            goMainPage();
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int i;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(Alvitra.TAG, "permissions: " + permissions +  "results: " + grantResults);
        // The loop stops at the first denied entry and leaves i at its index; if none is denied, i
        // equals the length. An empty result array also ends with i equal to its length.
        for(i = 0; i < grantResults.length; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                break;
        }

        // When all were granted, the login screen opens directly, without the Facebook or email
        // login that goNextStep tries.
        if(i == grantResults.length)
            goNextPage();
        else {
            Toast.makeText(this, "Please grant all permissions requested to use this app.", Toast.LENGTH_SHORT).show();
            // A permission the user chose never to be asked for again is denied at once, so the
            // app closes instead of asking again.
            if (shouldShowRequestPermissionRationale(permissions[i])) checkPermissionAndRequest();
            else finish();
        }
    }
}
