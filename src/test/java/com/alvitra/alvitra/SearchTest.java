/*
 * Checks the search bar in the main activity's custom action bar. Typing words and sending the
 * search action puts a results gallery on top and adds a back button to the bar, and the back
 * button returns to the page underneath. The tests cover the two posts that match a two-word
 * search, a server that cannot be reached, and a search made after watching a video and going
 * back. Results are read from the gallery fragment's post list as well as from its cards.
 */
package com.alvitra.alvitra;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.row;
import static com.alvitra.alvitra.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.home.PostGalleryFragment;
import com.alvitra.alvitra.watch.WatchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends TestSupport {

    @Before
    public void setUp() {
        startMainAs("mina@example.com", "mina1234");
    }

    /**
     * Fills the search field and fires the IME search action as the keyboard would, then polls
     * until a PostGalleryFragment is on top with its post list loaded. Returning null from the
     * poll keeps it waiting, so a gallery that is shown but not yet loaded is not returned.
     */
    PostGalleryFragment search(String words) {
        EditText field = main.getSupportActionBar().getCustomView().findViewById(R.id.editSearch);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return await(() -> top() instanceof PostGalleryFragment && ((PostGalleryFragment) top()).mPostList != null
                ? (PostGalleryFragment) top() : null);
    }

    @Test
    public void searchOpensResultsWithTheBackBarAndBackReturns() {
        // The search icon reveals the search layout, which is hidden in the bar until then.
        main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonSearch).performClick();
        assertEquals(View.VISIBLE, main.getSupportActionBar().getCustomView().findViewById(R.id.layoutSearch).getVisibility());

        PostGalleryFragment results = search("beauty music");
        awaitTop(PostGalleryFragment.class);
        // No loading dialog may remain showing over the list once the results are up.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse("a dialog stays over the results", dialog.isShowing());
        assertEquals(2, results.mPostList.size());
        assertEquals(2, results.mPostList.get(0).mID);
        assertEquals(4, results.mPostList.get(1).mID);
        // While the results are up the bar holds a back button, and going back removes it from the
        // bar again.
        assertNotNull(main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonBack));

        // A card bound again for a post of negative type keeps nothing of the earlier post.
        RecyclerView cards = results.getView().findViewById(R.id.post_gallery_recycler);
        assertEquals(results.mPostList.get(0).mContent, text(row(cards, 0), R.id.textDesc));
        // With a type of -1 the bind must clear the card's description and name, so the two
        // concatenated must read empty instead of showing the earlier post's text.
        results.mPostList.get(0).mType = -1;
        cards.getAdapter().notifyDataSetChanged();
        assertEquals("", text(row(cards, 0), R.id.textDesc) + text(row(cards, 0), R.id.textName));

        main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonBack).performClick();
        // Idling lets the back-stack pop run before the entry count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonBack));
    }

    @Test
    public void failedSearchClosesTheDialogAndOpensNoResults() {
        // With the server stopped the search request fails: the loading dialog shows at once,
        // main.dialog is set back to null when it closes, and no gallery is pushed.
        server.stop();
        EditText field = main.getSupportActionBar().getCustomView().findViewById(R.id.editSearch);
        field.setText("beauty");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(main.dialog.isShowing());
        await(() -> main.dialog == null);
        assertFalse(top() instanceof PostGalleryFragment);
    }

    @Test
    public void searchStillOpensResultsAfterAVideoWasWatched() {
        PostGalleryFragment results = search("beauty");
        main.openPost(results.mPostList.get(0));
        awaitTop(WatchFragment.class);

        // The first back press leaves the watch screen and the second leaves the results, ending
        // on the home page.
        for (int i = 0; i < 2; i++) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MainActivity.Page.Home, main.currentPage);

        // A second search must still open a fresh results gallery whose first post is again ID 2.
        assertEquals(2, search("beauty").mPostList.get(0).mID);
    }
}
