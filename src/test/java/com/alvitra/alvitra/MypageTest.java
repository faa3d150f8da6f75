/*
 * Drives the my-page screen of the main activity through Robolectric while an account is signed
 * in. Each test starts from the page's recycler, where row 0 is the profile header and row 1 holds
 * the menu entries. Taps on those entries open the edit, favourites and location flows. Each test
 * then checks the screen against what the app object or the server now holds, so a change must
 * keep the screen, the app state and the stored account in step.
 */
package com.alvitra.alvitra;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.login;
import static com.alvitra.alvitra.TestSupport.row;
import static com.alvitra.alvitra.TestSupport.text;
import static com.alvitra.alvitra.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.mypage.EditProfileFragment;
import com.alvitra.alvitra.mypage.FavoriteVideosFragment;
import com.alvitra.alvitra.mypage.MypageFragment;
import com.alvitra.alvitra.shop.ShoppingFragment;
import com.alvitra.alvitra.watch.WatchFragment;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MypageTest extends TestSupport {
    RecyclerView mypage;

    @Before
    public void setUp() {
        startMainAs("mina@example.com", "mina1234");
        // The page is switched before the lookup, because the lookup asks for a MypageFragment on
        // top and would otherwise find the home page.
        main.setPage(R.id.menu_mypage);
        mypage = awaitTop(MypageFragment.class).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void headerShowsTheProfileAndItsFollowerCounts() {
        View header = row(mypage, 0);
        assertEquals("Mina", text(header, R.id.textName));
        // The follower count is polled instead of asserted at once because it fills in later than
        // the name; once it reads 12, the following count must already be set.
        await(() -> text(header, R.id.textFollowerCount).equals("12"));
        assertEquals("5", text(header, R.id.textFollowingCount));
    }

    @Test
    public void editProfileSendsTheNewValuesAndTheHeaderFollows() {
        // Row 1's profile entry opens the edit screen, which is prefilled from the signed-in
        // profile, including the phone number.
        row(mypage, 1).findViewById(R.id.layoutProfile).performClick();
        EditProfileFragment edit = awaitTop(EditProfileFragment.class);
        View v = edit.getView();
        assertEquals("Mina", text(v, R.id.nameText));
        assertEquals("mina@example.com", text(v, R.id.emailText));
        assertEquals("010-1234-5678", text(v, R.id.editPhoneNumber));

        v.findViewById(R.id.profileImageView).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/media/9");
        // A supplier hands out a new stream on each read, so the same picture URI can be delivered
        // again by the later picks.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(Base64.getDecoder().decode(SignInTest.PNG)));
        // The result is delivered against the exact intent the tap started, which is how
        // Robolectric routes it to the waiting request.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // A later pick that is cancelled leaves no recycled picture on the view.
        ImageView face = v.findViewById(R.id.profileImageView);
        face.performClick();
        // A cancelled pick carries no data intent; the picture set by the earlier pick must not be
        // left on the view as a recycled bitmap.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse("a recycled picture stays on the view", face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().isRecycled());
        face.performClick();
        // Another successful pick puts a live picture back in place before the update is sent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));

        type(v, R.id.nameText, "Mina K");
        type(v, R.id.editPhoneNumber, "010-0000-1111");
        v.findViewById(R.id.buttonUpdate).performClick();
        // The toast confirms the update; the edit screen then closes back to my-page, which the
        // next wait requires.
        assertEquals("Updated!", await(ShadowToast::getTextOfLatestToast));
        awaitTop(MypageFragment.class);

        View header = row(mypage, 0);
        // The header row is read again after returning and must show the new name and, once
        // loaded, a bitmap picture.
        assertEquals("Mina K", text(header, R.id.textName));
        await(() -> ((ImageView) header.findViewById(R.id.profileImageView)).getDrawable() instanceof BitmapDrawable);

        // Signing in again reads the account back from the server, so this proves the phone number
        // was stored and not only shown; the app's kept profile carries the new name.
        assertEquals("010-0000-1111", login(app, "mina@example.com", "mina1234").mUserPhoneNumber);
        assertEquals("Mina K", app.myProfile.mUserName);
    }

    @Test
    public void favouriteVideosListTheProfilesFavouritesAndOpenOne() {
        // Row 1's favourites entry lists the posts the signed-in profile marked as favourites;
        // this account has exactly one.
        row(mypage, 1).findViewById(R.id.layoutElement).performClick();
        FavoriteVideosFragment favourites = awaitTop(FavoriteVideosFragment.class);
        RecyclerView list = favourites.getView().findViewById(R.id.recyclerView);
        View first = row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("15", text(first, R.id.textLikeCount));

        // Tapping the card's image opens the watch screen for that post, whose ID is 2.
        first.findViewById(R.id.imageItem).performClick();
        WatchFragment watch = awaitTop(WatchFragment.class);
        assertEquals(2, watch.mPost.mID);
    }

    @Test
    public void locationSetsTheCountryTheLabelAndThePrices() {
        // The location entry opens a list dialog, where item position 1 is the KR entry.
        row(mypage, 1).findViewById(R.id.layoutLocale).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        // Idling runs the main-thread work queued by the click before the dialog state and the row
        // text are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("KR", app.countryCode);
        assertEquals("KR", text(row(mypage, 1), R.id.textLocale));

        // The shop reads the country set here, so the shirt priced at 45 USD elsewhere shows as
        // 49,500 KRW, which is 1,100 won to the dollar.
        main.setPage(R.id.menu_shopping);
        RecyclerView items = (RecyclerView) awaitTop(ShoppingFragment.class).getView();
        View shirt = row(items, 0);
        assertEquals("49,500 KRW", text(shirt, R.id.textPrice));
    }
}
