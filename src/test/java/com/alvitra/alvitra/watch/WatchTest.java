/*
 * Exercises the watch screen, opened by tapping post 1 in the recent feed, so every test starts
 * from the same screen. It checks captions following the player clock, the post text with
 * clickable tags, a comment shown before the server confirms it, the like and favourite toggles,
 * and shop items shown while their time range plays. Because frames add no delay, the main
 * looper's clock is the player's clock. playTo moves that clock, and awaitAt waits for the
 * screen's periodic check to show the expected value at that position. After each test,
 * stopPolling clears alive on the screen.
 */
package com.alvitra.alvitra.watch;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.describe;
import static com.alvitra.alvitra.TestSupport.row;
import static com.alvitra.alvitra.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.R;
import com.alvitra.alvitra.TestSupport;
import com.alvitra.alvitra.home.PostGalleryFragment;
import com.alvitra.alvitra.mypage.FavoriteVideosFragment;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.shop.ShoppingDetailFragment;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WatchTest extends TestSupport {
    WatchFragment watch;

    @Before
    public void setUp() {
        // Frames run without moving the clock, so the player stays where playTo puts it.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // KR makes the shop prices in the last test show in won.
        app.countryCode = "KR";
        startMainAs("mina@example.com", "mina1234");

        // Tap "Spring street looks", the second post of the recent feed (the pager's first page).
        PostGalleryFragment recent = await(() -> {
            // The feed sits inside the home pager rather than the main container, so the test
            // searches all fragments. A page with code 1 and a non-null list is taken once its
            // posts have arrived.
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof PostGalleryFragment && ((PostGalleryFragment) f).code == 1
                        && ((PostGalleryFragment) f).mAdapter.mPosts != null) return (PostGalleryFragment) f;
            return null;
        });
        RecyclerView feed = recent.getView().findViewById(R.id.post_gallery_recycler);
        // row scrolls to position 1 and waits for its view holder, so the click lands on a
        // laid-out row.
        row(feed, 1).findViewById(R.id.imageItem).performClick();
        watch = awaitTop(WatchFragment.class);
        assertEquals(1, watch.mPost.mID);
    }

    @After
    public void stopPolling() {
        // The null check covers a setUp that failed before the watch screen opened.
        if (watch != null) watch.alive = false;
    }

    /** Moves the player to ms: the clock forward, or back by loading the video there, as a seek does. */
    void playTo(long ms) {
        // Running the looper can only move time forward. To go back, the video is loaded again at
        // the target position; to go forward, the looper is idled for the exact gap.
        long now = watch.mYouTubePlayer.getCurrentTimeMillis();
        if (ms < now) watch.mYouTubePlayer.loadVideo("aaaaaaaaaa1", (int) ms);
        else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - now));
    }

    /** Waits until the polling thread has shown the value expected at ms, and checks the player is still there. */
    void awaitAt(long ms, Object expected, Supplier<Object> shown) {
        try {
            // A timeout is turned into an assertEquals, so the failure names the position and
            // shows the expected and actual values.
            await(() -> expected.equals(shown.get()));
        } catch (AssertionError timedOut) {
            assertEquals("at " + ms + " ms", expected, shown.get());
        }
        // Confirms the player did not move while waiting, so the value shown belongs to ms and not
        // to a later time.
        assertEquals(ms, watch.mYouTubePlayer.getCurrentTimeMillis());
    }

    @Test
    public void watchPlaysTheVideoWithItsCaptionsAndShowsThePost() {
        assertTrue(describe(watch.mYoutubeLayout).contains("aaaaaaaaaa1"));
        // Under 500 ms means playback starts near the beginning.
        assertTrue(watch.mYouTubePlayer.getCurrentTimeMillis() < 500);
        // The caption track loads asynchronously, and the steps below need it.
        await(() -> watch.mCaption != null);

        // Each step shows other text than the one before, so no wait is met early.
        String[][] expected = {{"1250", "Welcome to spring\n"}, {"1249", ""}, {"3000", "Welcome to spring\n"},
                {"3001", ""}, {"5250", "This denim shirt\nis the look of the day\n"}, {"7501", ""}};
        // The pairs probe the first cue's edges. It is hidden at 1249, shown at 1250 and still at
        // 3000, and gone at 3001, so both ends are inclusive. 5250 shows a two-line cue, and 7501
        // is past it.
        for (String[] step : expected) {
            playTo(Long.parseLong(step[0]));
            // The shown text ends each caption line with a newline.
            awaitAt(Long.parseLong(step[0]), step[1], () -> watch.mCaptionText.getText().toString());
        }

        View v = watch.getView();
        assertEquals("Style Channel", text(v, R.id.textName));
        // These counts are the starting point for the like and favourite test below.
        assertEquals("7", text(v, R.id.textLikeCount));
        assertEquals("2", text(v, R.id.textFavCount));
        assertEquals("2", text(v, R.id.textCommentCount));
        TextView content = v.findViewById(R.id.textContent);
        // The content is followed by a newline and the tags, each with a leading # and a preceding
        // space.
        assertEquals("Spring street looks\n #fashion #street", content.getText().toString());
        Spanned spans = (Spanned) content.getText();
        // Each tag carries its own ClickableSpan covering exactly the tag and its #.
        ClickableSpan[] tags = spans.getSpans(0, spans.length(), ClickableSpan.class);
        assertEquals(2, tags.length);
        assertEquals("#fashion", spans.subSequence(spans.getSpanStart(tags[0]), spans.getSpanEnd(tags[0])).toString());
    }

    @Test
    public void aTypedCommentShowsAtOnceFadedThenConfirmed() {
        // The two seeded comments must be loaded first, so the new one lands at index 2.
        await(() -> watch.mCommentAdapter.getItemCount() == 2);
        RecyclerView comments = watch.getView().findViewById(R.id.commentRecycler);
        EditText field = watch.mCommentUploadText;
        field.setText("Nice shirt");
        // The done action submits the comment, as the keyboard's done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The count rises before any server answer, and the list has yet to apply the change.
        assertEquals(3, watch.mCommentAdapter.getItemCount());
        assertTrue(comments.hasPendingAdapterUpdates());
        assertFalse(watch.mPost.mComments.get(2).isStable);
        // A holder is bound by hand to read the row's colour without waiting for layout.
        RecyclerView.ViewHolder row = watch.mCommentAdapter.createViewHolder(comments, 0);
        watch.mCommentAdapter.bindViewHolder(row, 2);
        // An unconfirmed comment is drawn in translucent grey; once confirmed, the same row binds
        // opaque black.
        assertEquals(0xa9888888, ((TextView) row.itemView.findViewById(R.id.textComment)).getCurrentTextColor());

        // isStable becomes true when the server has accepted the comment.
        await(() -> watch.mPost.mComments.get(2).isStable);
        assertEquals("3", text(watch.getView(), R.id.textCommentCount));
        watch.mCommentAdapter.bindViewHolder(row, 2);
        assertEquals(0xff000000, ((TextView) row.itemView.findViewById(R.id.textComment)).getCurrentTextColor());
        // The name of the new comment's author comes from the signed-in profile.
        assertEquals("Mina", text(row.itemView, R.id.textName));

        // The next request lists it too.
        Post post = watch.mPost;
        // Clearing the list first means the wait below can only pass once the fetch has filled a
        // new one.
        post.mComments = null;
        post.fetchComments((success, result, code) -> { });
        await(() -> post.mComments != null && post.mComments.size() == 3);
        // The server returns comments in the order they were added, so the new one is last.
        assertEquals("Nice shirt", post.mComments.get(2).mContent);
    }

    /**
     * Sets the pressed state around the click, as a finger touch would.
     */
    static void tap(ToggleButton button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    @Test
    public void likeAndFavouriteMoveTheCountsAndTheProfile() {
        ToggleButton like = watch.getView().findViewById(R.id.iButtonLike);
        ToggleButton fav = watch.getView().findViewById(R.id.iButtonFav);
        // Mina liked this post already.
        assertTrue(like.isChecked());
        assertFalse(fav.isChecked());

        // Unliking removes the post from her liked list on the server and lowers the count from 7
        // to 6.
        tap(like);
        await(() -> text(watch.getView(), R.id.textLikeCount).equals("6"));
        // The local profile's like map drops the post id as well.
        assertFalse(app.myProfile.mLikeMap.containsKey(1));

        tap(fav);
        await(() -> text(watch.getView(), R.id.textFavCount).equals("3"));
        // get returns a Boolean that assertTrue unboxes, so a missing key throws instead of
        // failing the assertion.
        assertTrue(app.myProfile.mFavMap.get(1));

        main.openFavVideoPage();
        FavoriteVideosFragment favourites = awaitTop(FavoriteVideosFragment.class);
        // Two favourites are listed, with post 1 at index 1.
        assertEquals(2, ((RecyclerView) favourites.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(1, app.myProfile.mFavPosts.get(1).mID);

        // The server keeps the counts: the next feed shows them.
        Post[] fetched = new Post[1];
        // fetched stays null until the callback finds post 1, which keeps await polling.
        Post.fetchPosts(1025, (success, result, code) -> {
            for (Post p : (java.util.List<Post>) result) if (p.mID == 1) fetched[0] = p;
        });
        // The refetched counts show the server kept both changes.
        assertEquals(6, await(() -> fetched[0]).mLikeCount);
        assertEquals(3, fetched[0].mFavCount);
    }

    @Test
    public void itemsShowWhileTheirRangePlaysAndTheVideoResumesAfterTheDetail() {
        // The item links, with their time ranges, must load before the button can follow playback.
        await(() -> watch.mLinks != null);
        View shoppingButton = watch.getView().findViewById(R.id.ibuttonShopping);
        View strip = watch.getView().findViewById(R.id.layoutShopping);
        // At the start, no item's range covers the player position.
        assertEquals(View.GONE, shoppingButton.getVisibility());

        playTo(5000);
        // At 5000 ms an item's range is playing, so the button shows.
        awaitAt(5000, View.VISIBLE, shoppingButton::getVisibility);
        shoppingButton.performClick();
        // The first click opens the strip; the second hides it as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, strip.getVisibility());
        RecyclerView items = watch.getView().findViewById(R.id.recyclerShopping);
        View card = await(() -> items.getChildAt(0));
        // Only one item's range covers this position.
        assertEquals(1, items.getChildCount());
        assertEquals("Denim Pocket Shirt", text(card, R.id.textSellerName));
        assertEquals("Blue / M", text(card, R.id.textOption));
        assertEquals("49,500 KRW", text(card, R.id.textPrice));
        shoppingButton.performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());

        // The position is saved before leaving, so the test can check that the video resumes
        // there.
        int position = watch.mYouTubePlayer.getCurrentTimeMillis();
        card.performClick();
        ShoppingDetailFragment detail = awaitTop(ShoppingDetailFragment.class);
        assertEquals(1, detail.mItem.mItemID);

        main.onBackPressed();
        // Waits for the player field to be set again after the watch screen comes back.
        await(() -> watch.mYouTubePlayer != null);
        // The clock stood still meanwhile, so the video goes on where it was, not from the start.
        assertEquals(position, watch.mYouTubePlayer.getCurrentTimeMillis());

        // At 9000 ms no range covers the position, so the button hides; 12000 falls in another
        // range and brings it back.
        playTo(9000);
        awaitAt(9000, View.GONE, shoppingButton::getVisibility);
        playTo(12000);
        awaitAt(12000, View.VISIBLE, shoppingButton::getVisibility);
    }
}
