/*
 * Covers the paths into the app. These are the start screen signing in from kept credentials or a
 * kept Facebook session, e-mail login, e-mail and Facebook sign-up, and the tag choice that an
 * account without tags goes through before the main activity. Each test follows the chain of
 * started activities by class name. It then checks what the app object and its preferences hold
 * and, where it matters, what the server stored. Some tests stop the server to check the failure
 * path and then start it again with a new sign-in.
 */
package com.alvitra.alvitra;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.login;
import static com.alvitra.alvitra.TestSupport.text;
import static com.alvitra.alvitra.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.bootstrap.BootstrapActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TestSupport {

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Polls the activity's queue of started intents and returns the class name of the first one
     * that names a component. Robolectric removes each intent it hands out, so intents without a
     * component are consumed and skipped.
     */
    static String nextActivity(Activity activity) {
        return await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started == null || started.getComponent() == null ? null : started.getComponent().getClassName();
        });
    }

    @Test
    public void startSignsInWithKeptCredentialsAndSkipsTagsOnlyWhenSet() {
        // Credentials kept in the preferences let the start screen sign in without any input.
        app.preferences.putString("email", "mina@example.com");
        app.preferences.putString("pwd", "mina1234");
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // An account that already has tags goes straight to the main activity.
        assertEquals(MainActivity.class.getName(), nextActivity(start));
        assertEquals("Mina", app.myProfile.mUserName);

        // An account without tags goes to the tag choice first.
        app.preferences.putString("email", "leo@example.com");
        app.preferences.putString("pwd", "leo12345");
        start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertEquals(BootstrapActivity.class.getName(), nextActivity(start));
        // The tag choice is started for a result (a request code of 0 or more), and the start
        // closes when it comes back.
        ShadowActivity.IntentForResult tagChoice = shadowOf(start).getNextStartedActivityForResult();
        assertTrue("no result would come back", tagChoice.requestCode >= 0);
        // A cancelled result from the tag choice is enough to finish the start screen.
        shadowOf(start).receiveResult(tagChoice.intent, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());

        // With the server out of reach, the start goes on to the login screen.
        server.stop();
        start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextActivity(start));
    }

    @Test
    public void emailLoginOpensMainAndKeepsCredentials() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.emailText, "mina@example.com");
        type(activity.getWindow().getDecorView(), R.id.pwdText, "mina1234");
        activity.findViewById(R.id.buttonLogin).performClick();

        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        // The signed-in profile has internal ID 1 and holds post 2 among its favourites.
        assertEquals(1, app.myProfile.mUserIdInternal);
        assertTrue(app.myProfile.mFavMap.containsKey(2));
        // A successful login keeps both credentials in the preferences, and those are what the
        // start screen uses later.
        assertEquals("mina@example.com", app.preferences.getString("email"));
        assertEquals("mina1234", app.preferences.getString("pwd"));
        assertTrue(app.checkEmailLoginAvailablity());
    }

    @Test
    public void wrongPasswordIsToldAndOpensNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.emailText, "mina@example.com");
        type(activity.getWindow().getDecorView(), R.id.pwdText, "wrong-password");
        activity.findViewById(R.id.buttonLogin).performClick();

        // A refused password shows the toast and starts nothing; no profile is set and e-mail
        // login is reported unavailable.
        assertEquals("Wrong e-mail or password.", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(app.myProfile);
        assertFalse(app.checkEmailLoginAvailablity());
    }

    @Test
    public void emailSignUpRefusesBadInputThenRegistersAndSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonSignup).performClick();
        // The sign-up intent is taken from the login screen so that its result can be routed back
        // to login later.
        Intent signupIntent = shadowOf(login).getNextStartedActivity();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();

        type(signup.getWindow().getDecorView(), R.id.nameText, "Ann");
        type(signup.getWindow().getDecorView(), R.id.emailText, "not-an-address");
        type(signup.getWindow().getDecorView(), R.id.pwdText, "annpass");
        // The inputs are checked in order: the address first, then the password length, then the
        // picture. Each click shows the toast for the first check that fails.
        signup.findViewById(R.id.button).performClick();
        assertEquals("Please input a valid email address.", ShadowToast.getTextOfLatestToast());

        type(signup.getWindow().getDecorView(), R.id.emailText, "ann+1@my-mail.example.com");
        // A five-character password is refused here, while the seven characters used next pass.
        type(signup.getWindow().getDecorView(), R.id.pwdText, "short");
        signup.findViewById(R.id.button).performClick();
        assertEquals("Please input a password longer than 6 characters.", ShadowToast.getTextOfLatestToast());

        type(signup.getWindow().getDecorView(), R.id.pwdText, "annpass");
        signup.findViewById(R.id.button).performClick();
        assertEquals("Please pick your picture", ShadowToast.getTextOfLatestToast());

        // The picture comes back from the gallery that ImagePicker's intent opens.
        signup.findViewById(R.id.profileImageView).performClick();
        Intent pick = shadowOf(signup).getNextStartedActivity();
        // The pick is wrapped in a chooser intent, and its result is delivered against that same
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(java.util.Base64.getDecoder().decode(PNG)));
        shadowOf(signup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        signup.findViewById(R.id.button).performClick();
        await(signup::isFinishing);
        // Result code 1 marks a finished sign-up, and login receives it with the original request
        // intent and the sign-up's result data.
        assertEquals(1, shadowOf(signup).getResultCode());

        shadowOf(login).receiveResult(signupIntent, 1, shadowOf(signup).getResultIntent());
        // A new account has no tags yet, so login sends it on to the tag choice.
        assertEquals(BootstrapActivity.class.getName(), nextActivity(login));
        assertEquals("Ann", app.myProfile.mUserName);
        assertEquals("ann+1@my-mail.example.com", app.preferences.getString("email"));

        // Asking the server for the profile image under the new internal ID shows that the picture
        // was uploaded.
        HttpURLConnection picked = (HttpURLConnection) new URL(Alvitra.serverAddr + "image/profile?id=" + app.myProfile.mUserIdInternal).openConnection();
        assertEquals(200, picked.getResponseCode());
    }

    @Test
    public void facebookSignUpForANewAccountThenSignsInAtNextStart() {
        // Without a sign-in the "me" request answers nothing, and the address stays empty.
        SignupActivity unanswered = Robolectric.buildActivity(SignupActivity.class,
                new Intent(app, SignupActivity.class).putExtra("needEmail", false)).setup().get();
        // Idling lets the unanswered "me" request finish before the empty address is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(unanswered.getWindow().getDecorView(), R.id.emailText));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonFacebook).performClick();

        Intent signupIntent = await(() -> shadowOf(login).getNextStartedActivity());
        // The login screen asks for sign-up with request code 1 and without a password.
        assertEquals(1, signupIntent.getIntExtra("reqCode", 0));
        assertFalse(signupIntent.getBooleanExtra("needPassword", true));
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();

        // Name and picture come from the profile, the e-mail from the "me" request.
        assertEquals(Profile.getCurrentProfile().getName(), text(signup.getWindow().getDecorView(), R.id.nameText));
        assertEquals("facebook.user@example.com", await(() -> {
            String email = text(signup.getWindow().getDecorView(), R.id.emailText);
            return email.isEmpty() ? null : email;
        }));
        // The address field is disabled once the "me" request has filled it.
        assertFalse(signup.findViewById(R.id.emailText).isEnabled());
        await(() -> ((ImageView) signup.findViewById(R.id.profileImageView)).getDrawable() instanceof BitmapDrawable);
        signup.findViewById(R.id.button).performClick();
        await(signup::isFinishing);

        shadowOf(login).receiveResult(signupIntent, 1, shadowOf(signup).getResultIntent());
        assertEquals(BootstrapActivity.class.getName(), nextActivity(login));
        assertEquals(Profile.getCurrentProfile().getName(), app.myProfile.mUserName);
        // The Facebook access token is kept on the app object, next to the new profile.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), app.fbAccessToken);

        // With the token and profile kept, the next start signs in through users/start_fb.
        app.myProfile = null;
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertEquals(BootstrapActivity.class.getName(), nextActivity(start));
        assertEquals(Profile.getCurrentProfile().getName(), app.myProfile.mUserName);
    }

    @Test
    public void tagChoiceNeedsFourThenSavesThemAndOpensMain() throws Exception {
        // This account has no tags, so it is the one that must choose them.
        login(app, "leo@example.com", "leo12345");
        BootstrapActivity activity = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        RecyclerView tags = activity.findViewById(R.id.recyclerTags);
        await(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() == 8);
        // The recycler is measured and laid out by hand so that its child buttons exist, and the
        // 4000-pixel height leaves room for the first four at least.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 4000);

        // Three checked tags are refused with the toast below.
        for (int i = 0; i < 3; i++) ((ToggleButton) tags.getChildAt(i)).setChecked(true);
        activity.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Please select more than 4 tags", ShadowToast.getTextOfLatestToast());

        ((ToggleButton) tags.getChildAt(3)).setChecked(true);
        // Out of reach, the choice fails and its loading dialog closes.
        server.stop();
        activity.findViewById(R.id.buttonConfirm).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        startServer();
        // A new sign-in follows the restart, because the restarted server holds no session.
        login(app, "leo@example.com", "leo12345");

        activity.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reading the account back shows the four chosen tags stored in list order.
        assertEquals("fashion,beauty,music,food", login(app, "leo@example.com", "leo12345").mTags);

        // A button scrolled away and bound again for another tag shows that tag's state.
        int row = tags.getChildAt(0).getHeight();
        tags.layout(0, 0, 1000, row);
        for (int i = 0; i < 12; i++) tags.scrollBy(0, row / 3);
        for (int i = 0; i < tags.getChildCount(); i++) {
            ToggleButton button = (ToggleButton) tags.getChildAt(i);
            // A button may be checked only when its adapter position is one of the first four, the
            // ones chosen above.
            assertEquals(button.getText().toString(), tags.getChildAdapterPosition(button) < 4, button.isChecked());
        }
    }

    /** A 1x1 PNG, as a gallery would hand back. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
}
