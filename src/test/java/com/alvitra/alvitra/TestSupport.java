package com.alvitra.alvitra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;

import com.alvitra.alvitra.object.User;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.util.function.Supplier;

/** Shared by the tests: a fresh server stand-in per test, and waits that run the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server stand-in on a free port with the shipped seed and points the app at it. */
    public static AppServer startServer() throws Exception {
        AppServer server = AppServer.start(0, "stubs/appserver/seed.json");
        Alvitra.serverAddr = "http://127.0.0.1:" + server.port() + "/";
        // The Facebook stand-in keeps its sign-in in static fields, which outlive one test.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        return server;
    }

    /** Runs the main looper until probe gives a non-null value other than false (10 s at most). */
    public static <T> T await(Supplier<T> probe) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
        return null;
    }

    /** Signs in through the app's own login request and keeps the profile as LoginActivity does. */
    public static User login(Alvitra app, String email, String password) {
        Object[] answer = new Object[1];
        User.requestLogin(email, password, (success, result, code) -> answer[0] = result);
        app.myProfile = (User) await(() -> answer[0]);
        return app.myProfile;
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What a screen shows: the text (or hint, or description) of each visible view, one a line. */
    public static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append(view.getClass().getSimpleName()).append(": ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(describe(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
