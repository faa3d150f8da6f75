/*
 * Runs a four-page swipeable home screen with one PostGalleryFragment per post list, kept in step
 * both ways with a row of radio buttons. When the pager asks HomePageAdapter for a page, fetchPost
 * either hands that list's cached posts to the gallery or calls Post.fetchPosts. That call's
 * answer arrives in onRequestComplete, which caches it in the matching field and pushes it to the
 * gallery. A gallery asking for new data calls onRequest, which drops the cache first. onCreate
 * must run before the pager asks for pages, because it creates the galleries that getItem returns
 * and fetchPost updates.
 */
package com.alvitra.alvitra.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.Post;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements OnRequestCompleteListener, PostGalleryFragment.OnRequestListener {

    RadioGroup mRadioGroup;

    /**
     * Cached results for each list. Null means not loaded yet or cleared for a reload, and only
     * then does fetchPost call Post.fetchPosts.
     */
    ArrayList<Post> mPostsRecommended;
    ArrayList<Post> mPostsPopular;
    ArrayList<Post> mPostsRecent;
    ArrayList<Post> mPostsDiscover;
    ArrayList<Post> mPostSubtitled;

    HomePageAdapter mAdapter;
    PostGalleryFragment recommended;
    PostGalleryFragment recent;
    PostGalleryFragment popular;
    PostGalleryFragment discover;

    /**
     * Codes handed to each gallery and received back in onRequest. They differ from both the
     * Post.fetchPosts request codes and the page positions: recent is page 0 but code 1.
     */
    static final int recommendFragmentID = 0;
    static final int recentFragmentID = 1;
    static final int popularFragmentID = 2;
    static final int discoverFragmentID = 3;

    ViewPager mViewPager;
    /**
     * Root view built by the first onCreateView call and returned unchanged on later calls, so the
     * pager and its listeners are wired only once.
     */
    View savedView = null;

    // Request codes: 1022 recommended, 1023 discover, 1024 popular, 1025 recent.
    public void fetchPost(int requestCode) {
        // A code outside the four cases leaves this false, so nothing is shown or fetched.
        boolean needUpdate = false;
        switch (requestCode) {
            case 1022:
                needUpdate = (mPostsRecommended == null);
                // With a cached list the gallery is refilled at once and no request is made. For
                // example, swiping back to recommended after a successful load reuses
                // mPostsRecommended.
                if (!needUpdate) recommended.updateContent(mPostsRecommended);
                break;
            case 1025:
                needUpdate = (mPostsRecent == null);
                if (!needUpdate) recent.updateContent(mPostsRecent);
                break;
            case 1024:
                needUpdate = (mPostsPopular == null);
                if (!needUpdate) popular.updateContent(mPostsPopular);
                break;
            case 1023:
                needUpdate = (mPostsDiscover == null);
                if (!needUpdate) discover.updateContent(mPostsDiscover);
                break;
        }
        // Reached only with a null cache. The result returns through onRequestComplete with this
        // same code, which fills the cache so later calls take the cached branch.
        if (needUpdate) Post.fetchPosts(requestCode, this);
    }

    // Pages in order: recent, recommended, popular, discover.
    public class HomePageAdapter extends SmartFragmentStatePageAdapter {

        public HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Building a page also runs fetchPost for that page's request code, so a gallery gets data
         * whenever the pager asks for it. A position outside 0 to 3 yields null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    fetchPost(1025);
                    return recent;
                case 1:
                    fetchPost(1022);
                    return recommended;
                case 2:
                    fetchPost(1024);
                    return popular;
                case 3:
                    fetchPost(1023);
                    return discover;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Fixed at four to match the cases in getItem and the four radio buttons.
            return 4;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(Alvitra.TAG, "on create home fragment!");
        // The gallery fragments are created only once per HomeFragment instance. Their codes are
        // the *FragmentID constants, which onRequest switches on.
        if (recommended == null) {
            Log.e(Alvitra.TAG, "init fragments");
            recommended = new PostGalleryFragment();
            recommended.mListener = this;
            recommended.code = recommendFragmentID;
            recent = new PostGalleryFragment();
            recent.mListener = this;
            recent.code = recentFragmentID;
            popular = new PostGalleryFragment();
            popular.mListener = this;
            popular.code = popularFragmentID;
            discover = new PostGalleryFragment();
            discover.mListener = this;
            discover.code = discoverFragmentID;
        }
        // Recent is page 0, the page shown first. If its posts are already cached, they are handed
        // over before any view exists.
        if (mPostsRecent != null) recent.updateContent(mPostsRecent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the saved view skips re-inflating and re-registering listeners. The adapter is
        // likewise created only once, through the null check below.
        if (savedView != null) return savedView;
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Log.e(Alvitra.TAG, "savedView: " + savedView);
        savedView = rootView;
        mViewPager = rootView.findViewById(R.id.viewPager);
        Log.e(Alvitra.TAG, "on create view!");
        if (mAdapter == null) mAdapter = new HomePageAdapter(getFragmentManager());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Moves the radio selection to match a swipe. Positions follow HomePageAdapter's page
            // order.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.radioRecent);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.radioRecommeneded);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.radioPopular);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.radioDiscover);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setAdapter(mAdapter);
        mRadioGroup = rootView.findViewById(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The reverse direction: a tapped button scrolls the pager to its page with animation.
            // An id not listed leaves the page unchanged.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioDiscover:
                        mViewPager.setCurrentItem(3, true);
                        break;
                    case R.id.radioPopular:
                        mViewPager.setCurrentItem(2, true);
                        break;
                    case R.id.radioRecommeneded:
                        mViewPager.setCurrentItem(1, true);
                        break;
                    case R.id.radioRecent:
                        mViewPager.setCurrentItem(0, true);
                        break;
                }
                mViewPager.invalidate();
            }
        });
        // Opens on page 0, the recent list.
        mViewPager.setCurrentItem(0);
        // return the Root View here.
        return rootView;
    }

    /**
     * A failed request returns before touching the cache, so that list stays null and the next
     * fetchPost for its code asks again. On success the result must be an ArrayList of Post; it
     * replaces the cache and is shown. Codes other than the four are ignored.
     */
    @Override
    public void onRequestComplete(boolean success, Object result, int code) {
        switch (code) {
            case 1023:
                if (!success) return;
                mPostsDiscover = (ArrayList<Post>) result;
                discover.updateContent(mPostsDiscover);
                break;
            case 1025:
                if (!success) return;
                mPostsRecent = (ArrayList<Post>) result;
                recent.updateContent(mPostsRecent);
                break;
            case 1024:
                if (!success) return;
                mPostsPopular = (ArrayList<Post>) result;
                popular.updateContent(mPostsPopular);
                break;
            case 1022:
                if (!success) return;
                mPostsRecommended = (ArrayList<Post>) result;
                if (recommended != null) recommended.updateContent(mPostsRecommended);
                break;
        }
    }

    /**
     * Maps a gallery code to its request code: 0 to 1022, 1 to 1025, 2 to 1024, 3 to 1023.
     * Clearing the cache first makes fetchPost call Post.fetchPosts even when posts are already
     * held.
     */
    @Override
    public void onRequest(int index) {
        switch (index) {
            case recommendFragmentID:
                mPostsRecommended = null;
                fetchPost(1022);
                break;
            case recentFragmentID:
                mPostsRecent = null;
                fetchPost(1025);
                break;
            case popularFragmentID:
                mPostsPopular = null;
                fetchPost(1024);
                break;
            case discoverFragmentID:
                mPostsDiscover = null;
                fetchPost(1023);
        }
    }
}
