package com.alvitra.alvitra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;

import com.alvitra.alvitra.object.User;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the tests: a fresh server stand-in per test, and waits that run the main looper. */
public abstract class TestSupport {
    protected AppServer server;
    protected Alvitra app;
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    /** Starts the server stand-in on a free port with the shipped seed and points the app at it. */
    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, "stubs/appserver/seed.json");
        Alvitra.serverAddr = "http://127.0.0.1:" + server.port() + "/";
        app = (Alvitra) RuntimeEnvironment.getApplication();
        // The Facebook stand-in keeps its sign-in in static fields, which outlive one test.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in and opens the main screen, as a login does. */
    protected void startMainAs(String email, String password) {
        login(app, email, password);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    /** The screen on top of the main screen's container. */
    protected Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until a fragment of the type is on top with its view. */
    protected <T extends Fragment> T awaitTop(Class<T> type) {
        return await(() -> type.isInstance(top()) && top().getView() != null ? type.cast(top()) : null);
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

    /** The row at position, once the list has scrolled to it and laid it out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return await(() -> list.findViewHolderForAdapterPosition(position)).itemView;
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
