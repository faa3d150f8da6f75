/*
 * Signs the user in by e-mail and password or through Facebook, and sends them to sign-up when
 * needed. Both login paths show the shared loading dialog and call User with this activity as
 * listener, so every server answer lands in onRequestComplete. Whether mEmail is null is how
 * onRequestComplete tells the paths apart: it decides whether credentials are saved and whether a
 * refusal means a wrong password or a Facebook account the server lacks. Sign-up runs as a
 * result-returning activity under two request codes, and a result of 1 from it repeats the
 * matching login.
 */
package com.alvitra.alvitra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitra.alvitra.bootstrap.BootstrapActivity;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.User;
import com.alvitra.alvitra.util.WaitingDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs in by e-mail and password or through Facebook, and opens sign-up for a new account. A
 * successful e-mail login keeps the address and password for the next start.
 */
public class LoginActivity extends AppCompatActivity implements OnRequestCompleteListener {

    /**
     * Request codes for SignupActivity; onActivityResult uses them to choose which login follows a
     * finished sign-up.
     */
    private static final int SIGNUP_EMAIL = 2;
    private static final int SIGNUP_FACEBOOK = 3;

    Alvitra mApp;
    EditText mEmailText;
    EditText mPwdText;
    /**
     * Receives the Facebook login outcome, which onActivityResult forwards to it.
     */
    CallbackManager mCallbackManager;

    // The credentials of the e-mail login in progress; null while a Facebook login runs.
    String mEmail;
    String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mApp = (Alvitra) getApplication();

        mEmailText = findViewById(R.id.emailText);
        mPwdText = findViewById(R.id.pwdText);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEmailLogin(mEmailText.getText().toString(), mPwdText.getText().toString());
            }
        });

        findViewById(R.id.buttonSignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SignupActivity.class), SIGNUP_EMAIL);
            }
        });

        // The manager must be registered before the Facebook button can start a login, or the
        // outcome forwarded in onActivityResult reaches no callback.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is kept on the app so requestFacebookLogin, including the retry after
                // a Facebook sign-up, can send it.
                mApp.fbAccessToken = loginResult.getAccessToken().getToken();
                requestFacebookLogin();
            }

            // No dialog is shown before the server request, so a cancelled Facebook login has
            // nothing to undo.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, "Facebook login failed.", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.buttonFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * The credentials are stored before sending so the answer can be saved and read as an e-mail
     * attempt.
     */
    private void requestEmailLogin(String email, String password) {
        mEmail = email;
        mPassword = password;
        WaitingDialog.showLoadingDialog(this);
        User.requestLogin(email, password, this);
    }

    /**
     * Clearing the credentials marks the Facebook path; otherwise a refusal would read as a wrong
     * password and stale credentials would be saved.
     */
    private void requestFacebookLogin() {
        mEmail = null;
        mPassword = null;
        WaitingDialog.showLoadingDialog(this);
        User.requestFBLogin(mApp.fbAccessToken, this);
    }

    @Override
    public void onRequestComplete(boolean success, Object result, int requestCode) {
        // The dialog closes first, whatever the outcome.
        WaitingDialog.dismissLoadingDialog();

        if (success) {
            mApp.myProfile = (User) result;
            // Only the e-mail path is saved, which is what Alvitra.checkEmailLoginAvailablity
            // later checks for.
            if (mEmail != null) {
                mApp.preferences.putString("email", mEmail);
                mApp.preferences.putString("pwd", mPassword);
            }
            // A profile whose mTags.length() is 0 or 1 goes to BootstrapActivity; 2 or more goes
            // to MainActivity.
            Class<?> next = mApp.myProfile.mTags.length() < 2 ? BootstrapActivity.class : MainActivity.class;
            startActivity(new Intent(this, next));
            // Finishing removes the login screen, so Back does not return to it.
            finish();
        } else if (result == null) {
            Toast.makeText(this, "Sorry, there is a connection problem!", Toast.LENGTH_SHORT).show();
        } else if (mEmail == null) {
            // The server does not know this Facebook account yet.
            Profile profile = Profile.getCurrentProfile();
            // Sign-up is asked to skip e-mail and password and is given the Facebook name and a
            // 200 by 200 picture address.
            Intent i = new Intent(this, SignupActivity.class);
            i.putExtra("needEmail", false);
            i.putExtra("needPassword", false);
            i.putExtra("nickname", profile.getName());
            i.putExtra("profilePic", profile.getProfilePictureUri(200, 200).toString());
            i.putExtra("reqCode", 1);
            startActivityForResult(i, SIGNUP_FACEBOOK);
        } else {
            Toast.makeText(this, "Wrong e-mail or password.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, because the Facebook login also reports back through this
        // method.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // SignupActivity answers 1 once the account is made; the new account then signs in.
        if (resultCode != 1) return;
        // The extras are read only once SignupActivity has answered 1.
        if (requestCode == SIGNUP_EMAIL)
            requestEmailLogin(data.getStringExtra("email"), data.getStringExtra("password"));
        else if (requestCode == SIGNUP_FACEBOOK)
            requestFacebookLogin();
    }
}
