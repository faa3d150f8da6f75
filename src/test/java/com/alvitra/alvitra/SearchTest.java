package com.alvitra.alvitra;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import appserver.AppServer;

import com.alvitra.alvitra.home.PostGalleryFragment;
import com.alvitra.alvitra.watch.WatchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    AppServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        login((Alvitra) RuntimeEnvironment.getApplication(), "mina@example.com", "mina1234");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    PostGalleryFragment search(String words) {
        EditText field = main.getSupportActionBar().getCustomView().findViewById(R.id.editSearch);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return await(() -> top() instanceof PostGalleryFragment && ((PostGalleryFragment) top()).mPostList != null
                ? (PostGalleryFragment) top() : null);
    }

    @Test
    public void searchOpensResultsWithTheBackBarAndBackReturns() {
        main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonSearch).performClick();
        assertEquals(View.VISIBLE, main.getSupportActionBar().getCustomView().findViewById(R.id.layoutSearch).getVisibility());

        PostGalleryFragment results = search("beauty music");
        assertEquals(2, results.mPostList.size());
        assertEquals(2, results.mPostList.get(0).mID);
        assertEquals(4, results.mPostList.get(1).mID);
        assertNotNull(main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonBack));

        main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonBack));
    }

    @Test
    public void searchStillOpensResultsAfterAVideoWasWatched() {
        PostGalleryFragment results = search("beauty");
        main.openPost(results.mPostList.get(0));
        await(() -> top() instanceof WatchFragment && top().getView() != null);

        for (int i = 0; i < 2; i++) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MainActivity.Page.Home, main.currentPage);

        assertEquals(2, search("beauty").mPostList.get(0).mID);
    }
}
