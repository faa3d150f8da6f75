/*
 * Collects a name, email, password, optional referrer and a profile picture, checks them, and
 * posts them as a signup request. On success it hands the email and password back to the caller.
 * The launching intent decides which fields are needed, and whether a remote picture and a
 * Facebook email are fetched to prefill the form. The picture comes from the image loader or the
 * picker and is kept in bmap, which requestSignUp encodes as Base64 JPEG. The shared
 * responseHandler then closes the waiting dialog and either finishes with a result or shows an
 * error.
 */
package com.alvitra.alvitra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.ImagePicker;
import com.alvitra.alvitra.util.WaitingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    EditText nameText;
    EditText emailText;
    EditText pwdText;
    EditText referrerText;

    Button button;

    Alvitra mApp;

    /**
     * Prefill values from the intent; profileImgUrl is used only when reqcode is not 0.
     */
    String nickname;
    String profileImgUrl;

    /**
     * Both default to true when the intent omits them. False means the field is filled elsewhere
     * and locked, skipped by the checks in onClick, and left out of the request.
     */
    boolean needEmail;
    boolean needPassword;

    /**
     * Chooses the signup endpoint in requestSignUp: 0, the default, posts to users/reg, and 1
     * posts to users/reg_sns with the Facebook token.
     */
    int reqcode;

    /**
     * Request code that ties the picker's answer to this activity in onActivityResult.
     */
    private static int PICK_IMAGE_ID = 39991;
    ImageView profileImg;
    /**
     * The picture to upload. requestSignUp refuses to send while it is null, and it is recycled
     * whenever it is replaced or the activity is destroyed.
     */
    private Bitmap bmap = null;

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (Alvitra)getApplication();
        setContentView(R.layout.activity_signup_2);

        Intent intent = getIntent();
        needPassword = intent.getBooleanExtra("needPassword", true);
        needEmail = intent.getBooleanExtra("needEmail", true);
        nickname = intent.getStringExtra("nickname");
        profileImgUrl = intent.getStringExtra("profilePic");
        reqcode = intent.getIntExtra("reqCode", 0);

        profileImg = findViewById(R.id.profileImageView);
        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(SignupActivity.this);
                startActivityForResult(chooseImageIntent, PICK_IMAGE_ID);
            }
        });

        Log.i("Alvitra", "url:" + profileImgUrl);
        // A remote picture is preloaded only for a non-zero request code. If loading fails or is
        // cancelled, bmap stays null and the user has to pick a picture before signing up.
        if(profileImgUrl != null && reqcode != 0){
            mApp.mImageLoader.loadImage(profileImgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bmap = loadedImage;
                    profileImg.setImageBitmap(bmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        nameText = findViewById(R.id.nameText);
        pwdText = findViewById(R.id.pwdText);
        emailText = findViewById(R.id.emailText);
        referrerText = findViewById(R.id.refererText);

        if(nickname != null) {
            nameText.setText(nickname);
        }
        // When the email is not needed, it is read from the Facebook Graph "me" request limited to
        // the email field, and the box is locked so it cannot be edited. runOnUiThread puts the
        // text update on the UI thread, whichever thread the callback runs on. If the answer has
        // no email key, the JSONException is printed and the box stays empty.
        if(!needEmail) {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A failed request answers no object; the box then stays empty.
                            if (object == null) return;
                            try {
                                final String email = object.getString("email");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        emailText.setText(email);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            Bundle param = new Bundle();
            param.putString("fields", "email");
            request.setParameters(param);
            request.executeAsync();
            emailText.setEnabled(false);
        }

        if(!needPassword) {
            // Fills the locked box with fixed text. requestSignUp does not send it, because
            // Password is added only when needPassword is true.
            pwdText.setText("ddssdgsdgsddsgdsg");
            pwdText.setEnabled(false);
        }
        button = findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    /**
     * Accepts six or more characters: "abcdef" passes and "abcde" fails.
     */
    private boolean isSafePwd(String pwd) {
        return pwd.length() >= 6;
    }

    private boolean isEmailAddress(String mail) {
        return mail.matches("[\\w.+-]+@[\\w-]+\\.[\\w.-]+");
    }

    @Override
    public void onClick(View v) {
        // Checks run email first, then password, and stop at the first failure, so each tap shows
        // at most one toast.
        if(needEmail)
            if(!isEmailAddress(emailText.getText().toString())) {
                Toast.makeText(SignupActivity.this, "Please input a valid email address.", Toast.LENGTH_SHORT).show();
                return;
            }

        if(needPassword)
            if(!isSafePwd(pwdText.getText().toString())) {
                Toast.makeText(SignupActivity.this, "Please input a password longer than 6 characters.", Toast.LENGTH_SHORT).show();
                return;
            }
        requestSignUp(nameText.getText().toString(), emailText.getText().toString(), pwdText.getText().toString());
    }

    private void requestSignUp(String nick, String email, String pwd) {
        RequestParams params = new RequestParams();
        // have to convert image to byte[]
        if(bmap == null){
            Toast.makeText(this, "Please pick your picture", Toast.LENGTH_SHORT).show();
            return;
        }
        WaitingDialog.showLoadingDialog(this);
        String data = getBase64String(bmap);
        Log.e(Alvitra.TAG, "image length : " + data);

        // The values are read again from the text boxes here. The referrer and name are sent even
        // when empty.
        params.put("profilePicture", data);
        if(needEmail) params.put("MailAddr", emailText.getText().toString());
        if(needPassword) params.put("Password", pwdText.getText().toString());
        params.put("Referrer", referrerText.getText().toString());
        params.put("Username", nameText.getText().toString());

        // reqcode 1 sends the Facebook token that StartingActivity stores in mApp.fbAccessToken;
        // reqcode 0 uses the plain registration endpoint.
        if(reqcode == 1) {
            // SNS
            params.put("access_token", mApp.fbAccessToken);
            HttpRequestHelper.post("users/reg_sns", params, responseHandler);
        }
        else if(reqcode == 0) {
            HttpRequestHelper.post("users/reg", params, responseHandler);
        }


    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes the bytes; Base64.DEFAULT inserts line
     * breaks into the output.
     */
    private String getBase64String(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] image = baos.toByteArray();

        return Base64.encodeToString(image, Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Alvitra", "onactivityresult");
        if(requestCode == PICK_IMAGE_ID) {

            // The old bitmap is recycled before the new one replaces it, so two full images are
            // not held at once.
            if(bmap != null){
                bmap.recycle();
                bmap = null;
            }
            bmap = ImagePicker.getImageFromResult(this, resultCode, data);
            profileImg.setImageBitmap(bmap);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    profileImg.invalidate();
                }
            });
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Frees the picture's pixel memory with the activity, whether it came from the loader or
        // the picker.
        if(bmap != null) {
            bmap.recycle();
            bmap = null;
        }
    }

    /**
     * One handler serves both signup endpoints. Every outcome dismisses the waiting dialog opened
     * in requestSignUp.
     */
    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            WaitingDialog.dismissLoadingDialog();
            Toast.makeText(SignupActivity.this, "Welcome!", Toast.LENGTH_SHORT).show();

            // The caller gets result code 1 with the entered email and password as extras.
            Intent i = new Intent();
            i.putExtra("email", emailText.getText().toString());
            i.putExtra("password", pwdText.getText().toString());
            setResult(1, i);
            Log.i(Alvitra.TAG, "response: " + response);
            finish();
        }

        // This overload runs when the error body parses as JSON, and the next one when it arrives
        // as plain text. Both show the same toast.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            WaitingDialog.dismissLoadingDialog();
            Toast.makeText(SignupActivity.this, "Sorry, there is a connection problem!", Toast.LENGTH_SHORT).show();
            Log.e(Alvitra.TAG, "onFailure: " + errorResponse);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            WaitingDialog.dismissLoadingDialog();
            Toast.makeText(SignupActivity.this, "Sorry, there is a connection problem!", Toast.LENGTH_SHORT).show();
            Log.e(Alvitra.TAG, "onFailure: " + responseString);
        }
    };
}
