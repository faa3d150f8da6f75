// Stand-in for the Facebook SDK's login manager (a sign-in service): it signs in one local account
// with plain defaults, with no network and no Facebook app, and keeps its token and profile in
// memory.
package com.facebook.login;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final String LOCAL_TOKEN = "local-facebook-token";
    public static final String LOCAL_USER_ID = "1000";
    public static final String LOCAL_NAME = "Local Facebook User";
    public static final String LOCAL_EMAIL = "facebook.user@example.com";
    public static final String LOCAL_PICTURE = "assets://facebook/profile.png";

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken(LOCAL_TOKEN);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(LOCAL_NAME, Uri.parse(LOCAL_PICTURE)));
        if (callback != null) callback.onSuccess(new LoginResult(token));
    }
}
