/*
 * Checks the four feed pages of the home screen for a user signed in against the local test
 * server. For each page it checks which post ids are listed and in what order. It also checks that
 * the radio buttons and the pager stay in step both ways, and that a newly uploaded post appears
 * in the recent page only after a pull to refresh.
 */
package com.alvitra.alvitra.home;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvitra.alvitra.R;
import com.alvitra.alvitra.TestSupport;
import com.alvitra.alvitra.object.Post;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {
    HomeFragment home;

    @Before
    public void setUp() {
        startMainAs("mina@example.com", "mina1234");
        // The cast throws if the main screen opens on any fragment other than the home screen.
        home = (HomeFragment) top();
    }

    /**
     * Collects the page's post ids in adapter order once its list has arrived.
     */
    static List<Integer> ids(PostGalleryFragment page) {
        List<Integer> ids = new ArrayList<>();
        // The feed arrives on a later looper turn. A false probe keeps await polling, while an
        // empty but non-null list ends the wait.
        await(() -> page.mAdapter.mPosts != null);
        for (Post post : page.mAdapter.mPosts) ids.add(post.mID);
        return ids;
    }

    @Test
    public void fourFeedsFollowTheRadioButtonsAndShowTheirPosts() {
        ViewPager pager = home.getView().findViewById(R.id.viewPager);
        RadioGroup radios = home.getView().findViewById(R.id.radioGroup);

        // Recent is the first page: newest first, each row with author, likes, comments, content, age.
        assertEquals(Arrays.asList(3, 1, 2, 4), ids(home.recent));
        // getChildAt(0) is the first laid-out child. It matches position 0 here because the list
        // has not been scrolled.
        RecyclerView recycler = home.recent.getView().findViewById(R.id.post_gallery_recycler);
        View row = await(() -> recycler.getChildAt(0));
        Post first = home.recent.mAdapter.mPosts.get(0);
        assertEquals("Mina", text(row, R.id.textName));
        assertEquals("3", text(row, R.id.textLikeCount));
        assertEquals("0", text(row, R.id.textCommentCount));
        assertEquals("Street food in Seoul", text(row, R.id.textDesc));
        // The age text depends on the current time, so it is compared with the model's own
        // formatting rather than a fixed string.
        assertEquals(first.getUploadDateFromNow(), text(row, R.id.textLastUpdate));

        // Mina's tags are fashion and beauty: recommended holds the posts that share one.
        radios.check(R.id.radioRecommeneded);
        // Checking a radio button must move the pager at once; index 1 is the recommended page.
        assertEquals(1, pager.getCurrentItem());
        // The server picks posts whose tags match any of the caller's tags, ignoring case, and
        // lists them newest first.
        assertEquals(Arrays.asList(1, 2), ids(home.recommended));

        radios.check(R.id.radioPopular);
        assertEquals(2, pager.getCurrentItem());
        // Popular is ordered by like count, largest first.
        assertEquals(Arrays.asList(4, 2, 1, 3), ids(home.popular));

        // Moving the pager in code must check the matching radio button, the reverse of the steps
        // above.
        pager.setCurrentItem(3);
        assertEquals(R.id.radioDiscover, radios.getCheckedRadioButtonId());
        // Discover takes the posts sharing none of her tags, so it and recommended together cover
        // all four posts.
        assertEquals(Arrays.asList(3, 4), ids(home.discover));
    }

    @Test
    public void pullToRefreshFetchesThePageAgain() {
        // Loads the page before the upload, so the check after the upload sees the cached list.
        assertEquals(4, ids(home.recent).size());

        Post upload = new Post();
        upload.mContent = "My new look";
        upload.mImageURL = "https://youtu.be/eeeeeeeeee5";
        upload.mType = 1;
        upload.mTags = Arrays.asList("fashion", "street");
        Boolean[] uploaded = new Boolean[1];
        // The server takes an upload only from a signed-in caller, so this relies on the login
        // made in setUp.
        upload.uploadPostLink((success, result, code) -> uploaded[0] = success);
        assertEquals(true, await(() -> uploaded[0]));
        // A new post id is one more than the largest existing id: with posts 1 to 4 that gives 5.
        assertEquals(5, upload.mID);

        // The cached page is kept until the user pulls it.
        assertEquals(4, ids(home.recent).size());
        // Called directly, as the pull gesture would.
        home.recent.onRefresh();
        // The refetch completes on a later looper turn, so the test waits until the list holds
        // five posts.
        await(() -> home.recent.mAdapter.mPosts.size() == 5);
        // The upload is the newest post, so the recent ordering puts it first.
        assertEquals("My new look", home.recent.mAdapter.mPosts.get(0).mContent);
        assertEquals(Arrays.asList("fashion", "street"), home.recent.mAdapter.mPosts.get(0).mTags);
    }
}
