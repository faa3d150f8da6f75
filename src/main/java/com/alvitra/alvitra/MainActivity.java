/*
 * Hosts the app's tab screens and stacks detail screens over them in one container. Bottom
 * navigation selections swap the root fragment with a replace that adds no back-stack entry, while
 * the open methods add fragments with back-stack entries and switch the action bar to the
 * alternate layout with a back button. Back presses pop those entries and restore the main bar
 * once the stack empties. A global layout listener compares window and root heights to detect the
 * soft keyboard, hides navigation and broadcasts the change locally. Searches typed in the action
 * bar go through the user object and come back through onRequestComplete with code 1021, which
 * opens the results.
 */
package com.alvitra.alvitra;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.LayoutInflaterCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.alvitra.alvitra.cart.CartFragment;
import com.alvitra.alvitra.home.HomeFragment;
import com.alvitra.alvitra.home.PostGalleryFragment;
import com.alvitra.alvitra.mypage.EditProfileFragment;
import com.alvitra.alvitra.mypage.FavoriteVideosFragment;
import com.alvitra.alvitra.mypage.MyOrderFragment;
import com.alvitra.alvitra.mypage.MypageFragment;
import com.alvitra.alvitra.mypage.OrderDetailFragment;
import com.alvitra.alvitra.news.NewsFragment;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.Order;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.object.ShoppingItem;
import com.alvitra.alvitra.object.User;
import com.alvitra.alvitra.payment.FinalCheckoutFragment;
import com.alvitra.alvitra.shop.ShoppingDetailFragment;
import com.alvitra.alvitra.shop.ShoppingFragment;
import com.alvitra.alvitra.upload.UploadFragment;
import com.alvitra.alvitra.watch.WatchFragment;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as listener for both the bottom navigation and the search request started from the action
 * bar.
 */
public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, OnRequestCompleteListener {

    /**
     * Recorded through setCurrentPage; openSearch acts only on Home, and openPost hands the value
     * to the watch screen as its parent page.
     */
    public enum Page { Home, Upload, Watch, Shop, Notification, Mypage }

    Alvitra mApp;

    BottomNavigationView bottomNavigation;

    ArrayList<Post> mPostsPopular;
    ArrayList<Post> mPostsRecent;
    ArrayList<Post> mPostsRecommended;
    ArrayList<Post> mPostsDiscover;
    /**
     * Taken from the application's profile in onCreate; it sets the tracker client id and runs
     * searches, so it must be non-null by then.
     */
    User mUser;

    /**
     * Changed only through setCurrentPage; setFragment does not update it.
     */
    Page currentPage = Page.Home;

    HomeFragment mHomeFragment;
    UploadFragment mUploadFragment;
    WatchFragment mWatchFragment;
    ShoppingFragment mShoppingFragment;
    /**
     * Replaced by a new instance on every openItem call.
     */
    ShoppingDetailFragment mShoppingDetailFragment = null;
    PostGalleryFragment mPostGalleryFragment;
    NewsFragment mNewsFragment;
    MypageFragment mMypageFragment;
    MyOrderFragment mMyOrderFragment;
    OrderDetailFragment mOrderDetailFragment;

    /**
     * Root tab fragment last set by setFragment; onBackPressed compares it with mMypageFragment to
     * decide whether to refresh the profile.
     */
    Fragment currentFragment;

    FragmentManager mFragmentManager;
    HashMap<Integer, Fragment> mFragmentSet;

    ImageButton mSearchButton;
    ImageButton mBasketButton;
    ImageButton mBackButton;
    EditText mSearchText;
    LinearLayout mSearchBarLayout;

    /**
     * Flipped by the search button; while true, the keyboard listener skips its show handling so
     * the action bar holding the search field stays visible.
     */
    boolean isSearching = false;

    /**
     * Custom action bar views, inflated once and then reinstalled, so their click listeners are
     * wired only one time.
     */
    View mainActionBar;
    View subActionBar;

    /**
     * The factory is installed before super.onCreate because a LayoutInflater accepts only one
     * factory and AppCompat installs its own during onCreate; passing the delegate lets the
     * Iconics inflater still create AppCompat widgets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ACTIVATE ICONS
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initActionBar();

        bottomNavigation = findViewById(R.id.bottomNavigationView);

        // INIT FRAGMENTS
        mFragmentManager = getSupportFragmentManager();
        // Tab fragments are created once and reused on every tab switch; setFragment can reach
        // only the Mypage, Home and Shopping ones.
        mFragmentSet = new HashMap<>();
        mPostGalleryFragment = new PostGalleryFragment();
        mShoppingFragment = new ShoppingFragment();
        mUploadFragment = new UploadFragment();
        mWatchFragment = new WatchFragment();
        mMypageFragment= new MypageFragment();
        mNewsFragment = new NewsFragment();
        mHomeFragment = new HomeFragment();


        bottomNavigation.setOnNavigationItemSelectedListener(this);

        // SET KEYBOARD TOGGLE LISTENER
        attachKeyboardListeners();

        // Shows Home as the first root screen without adding a back-stack entry.
        setFragment(R.id.menu_home);

        mUser = ((Alvitra) getApplication()).myProfile;

        mApp = ((Alvitra) this.getApplication());
        // The internal id is turned into a String by concatenation with an empty string.
        mApp.getDefaultTracker().setClientId(mUser.mUserIdInternal+"");

        // retry loading the cart up to 5 times
        mApp.cartReqCount = 0;
        // Passing this anonymous listener back on each retry makes every attempt share the same
        // callback.
        mApp.mCart.getCart( new OnRequestCompleteListener() {
            @Override
            public void onRequestComplete(boolean success, Object result, int requestCode) {
                // The counter lives on the application and counts every completion, success
                // included. Retrying while it is below 5 allows at most 5 requests per activity.
                mApp.cartReqCount++;

                if (!success && mApp.cartReqCount < 5)
                    mApp.mCart.getCart(this);
            }
        } );
    }

    /**
     * The first call inflates actionbar_main, wires its buttons and caches the view; later calls
     * only reinstall the cached view, which undoes setAltActionBar.
     */
    private void initActionBar () {
        if (mainActionBar == null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            // ARGB value: fully opaque white.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            getSupportActionBar().setCustomView(R.layout.actionbar_main);
            getSupportActionBar().setElevation(0);

            mainActionBar = getSupportActionBar().getCustomView();

            mSearchBarLayout = mainActionBar.findViewById(R.id.layoutSearch);

            mSearchButton = mainActionBar.findViewById(R.id.ibuttonSearch);
            mBasketButton = mainActionBar.findViewById(R.id.ibuttonBasket);

            mSearchText = mainActionBar.findViewById(R.id.editSearch);

            mBasketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCart();
                }
            });

            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE keeps the search bar's space in the layout, so the other action
                    // bar items do not shift when it toggles.
                    if (isSearching) mSearchBarLayout.setVisibility(View.INVISIBLE);
                    else mSearchBarLayout.setVisibility(View.VISIBLE);
                    isSearching = !isSearching;

                }
            });

            mSearchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                    // Sends the query with this activity as listener; the results come back in
                    // onRequestComplete with code 1021, which closes the dialog shown here.
                    if (action == EditorInfo.IME_ACTION_DONE
                    || action == EditorInfo.IME_ACTION_SEARCH)
                    {
                        mUser.requestSearch(textView.getText().toString(), MainActivity.this);
                        showLoadingDialog();

                        hideKeyboard();

                    }
                    // Returning false leaves the default editor action handling in place.
                    return false;
                }
            });

            ((Toolbar)mainActionBar.getParent()).setContentInsetsAbsolute(0, 0);

        } else {
            getSupportActionBar().setCustomView(mainActionBar);
        }
    }

    /**
     * Switches to the actionbar_post layout, inflating it on the first call only; its back button
     * goes through onBackPressed, so it pops the stack exactly like the system back key.
     */
    private void setAltActionBar () {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        if (subActionBar == null) {
            getSupportActionBar().setCustomView(R.layout.actionbar_post);

            subActionBar = getSupportActionBar().getCustomView();

            mBackButton = subActionBar.findViewById(R.id.ibuttonBack);

            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            getSupportActionBar().setCustomView(subActionBar);
        }

    }

    public void setCurrentPage (Page newPage) {
        currentPage = newPage;
    }

    /**
     * Results arriving on any page other than Home are dropped, though the caller still closes the
     * loading dialog.
     */
    public void openSearch (ArrayList<Post> mPostList) {
        if (currentPage == Page.Home) {
            mPostGalleryFragment = new PostGalleryFragment();
            mPostGalleryFragment.mPostList = mPostList;

            setAltActionBar();

            // A freshly created fragment is never already added, so this check always passes here.
            if (!mPostGalleryFragment.isAdded())
                mFragmentManager.beginTransaction().add(R.id.container, mPostGalleryFragment).addToBackStack("search").commit();
        }
    }

    /**
     * Keeps the newest watch screen in mWatchFragment, which onBackPressed resumes when a "watch"
     * entry comes back to the top.
     */
    public void openPost (Post mPost) {
        setAltActionBar();

        mWatchFragment = new WatchFragment();
        mWatchFragment.mPost = mPost;
        mWatchFragment.setParentPage(currentPage);

        if (!mWatchFragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, mWatchFragment).addToBackStack("watch").commit();
    }

    public void openCart() {
        setAltActionBar();

        CartFragment fragment = CartFragment.getInstance(mApp);

        // Skips the transaction when the fragment returned by getInstance is already in the
        // manager.
        if (!fragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("cart").commit();
    }

    public void openCheckout() {
        setAltActionBar();

        FinalCheckoutFragment fragment = FinalCheckoutFragment.getInstance(mApp);

        if (!fragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("checkout").commit();
    }

    public void openProfileEdit(){
        setAltActionBar();

        EditProfileFragment fragment = new EditProfileFragment();

        if (!fragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("editProfile").commit();
    }

    public void openFavVideoPage () {
        setAltActionBar();

        FavoriteVideosFragment fragment = new FavoriteVideosFragment();
        if (!fragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("favVideos").commit();
    }

    public void openMyOrders() {
        setAltActionBar();

        MyOrderFragment fragment = new MyOrderFragment();

        if (!fragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("orderDetails").commit();
    }

    /**
     * Leaves the current action bar in place instead of switching it.
     */
    public void openOrderDetails(Order order) {

        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.mOrder = order;

        if (!fragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("orderDetails").commit();
    }

    /**
     * Posts the invalidate to the UI thread, so callers on other threads can use it.
     */
    public void invalidateView (final View v) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.invalidate();
            }
        });
    }

    public void openItem (ShoppingItem mItem) {
        setAltActionBar();

        mShoppingDetailFragment = new ShoppingDetailFragment();
        mShoppingDetailFragment.mItem = mItem;
        mShoppingDetailFragment.mApp = this.mApp;

        // The bottom navigation stays hidden until onBackPressed finds it GONE and shows it again.
        bottomNavigation.setVisibility(View.GONE);
        invalidateView(bottomNavigation);

        if (!mShoppingDetailFragment.isAdded())
            mFragmentManager.beginTransaction().add(R.id.container, mShoppingDetailFragment).addToBackStack("detail").commit();
    }

    /**
     * Selecting the item fires onNavigationItemSelected, which clears the back stack and swaps the
     * root fragment, just as a user tap would.
     */
    public void setPage (int pageId) {
        bottomNavigation.setSelectedItemId(pageId);
    }

    /**
     * Maps a menu id to its cached tab fragment and makes it the container's only root screen; no
     * back-stack entry is added, so tab switches are not undone by back.
     */
    private void setFragment (int menuId) {
        Fragment mFragment = null;
        String name = "";
        switch (menuId) {
            case R.id.menu_mypage :
                mFragment = mMypageFragment;
                name = "Mypage";
                break;
            case R.id.menu_home :
                mFragment = mHomeFragment;
                name = "Home";
                break;
            case R.id.menu_shopping :
                mFragment = mShoppingFragment;
                name = "Shop";
                break;
        }

        // Other menu ids, such as Upload or Watch, leave the screen unchanged.
        if (mFragment == null) return;

        int backStackS = mFragmentManager.getBackStackEntryCount();

        for (int i = 0; i< backStackS; i++) {
            String bname = mFragmentManager.getBackStackEntryAt(i).getName();
            if (bname.contentEquals(name))
                break;
        }

        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        mFragmentTransaction.replace(R.id.container, mFragment);

        currentFragment = mFragment;
        mFragmentTransaction.commit();

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem mMenuItem) {
        // Only these popped entries set the alternate bar, so the main bar needs restoring only
        // when something was popped.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            // Pops every entry, so no detail screen stays under the new tab.
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            initActionBar();
        }
        setFragment(mMenuItem.getItemId());

        // Returning true marks the item as selected, even for ids that setFragment ignored.
        return true;
    }



    /**
     * popBackStack is asynchronous, so the count and entries read below still describe the stack
     * before the pop.
     */
    @Override
    public void onBackPressed() {
        int backStackS = mFragmentManager.getBackStackEntryCount();

        if (backStackS > 0){
            mFragmentManager.popBackStack();
            // A count of one means the pop empties the stack and the root tab is visible again,
            // which needs the main bar.
            if (backStackS == 1) {
                initActionBar();
            } else {

                // Index backStackS-2 is the entry that becomes top after the pop; for example,
                // with entries cart, watch, detail the count is 3, index 1 is "watch", and that
                // screen is resumed.
                String bname = mFragmentManager.getBackStackEntryAt(backStackS-2).getName();

                if (bname.contentEquals("watch"))
                    mWatchFragment.resume();

                Log.e(Alvitra.TAG, "bname:"+bname);
            }

            // Restores navigation hidden by openItem or by the keyboard listener.
            if (bottomNavigation.getVisibility() == View.GONE)
                bottomNavigation.setVisibility(View.VISIBLE);

            // Refreshes the profile when Mypage is the root tab, so edits made in a popped screen
            // appear on it.
            if (mMypageFragment != null
                && currentFragment == mMypageFragment
                && mMypageFragment != null) {
                mMypageFragment.updateProfile();
            }
        }
        else {
        // With an empty stack, the default behaviour finishes the activity.
        super.onBackPressed();}
    }

    private ViewGroup rootLayout;
    private boolean keyboardListenersAttached = false;
    /**
     * Baseline height difference taken on the first layout pass; -1 means not yet measured.
     */
    public int minsize = -1;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Grows when the root layout is shortened, as when a keyboard takes space from the
            // window.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            if (minsize != -1) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
                // Extra height over the baseline up to contentViewTop minus the action bar height
                // counts as no keyboard; for example, with minsize 200, contentViewTop 180 and bar
                // height 140, a heightDiff of 220 gives 20, which is at most 40, so hidden, while
                // 1000 gives 800, so shown with keyboardHeight 760.
                if (heightDiff-minsize <= contentViewTop - getSupportActionBar().getHeight()) {
                    onHideKeyboard();

                    Intent intent = new Intent("KeyboardWillHide");
                    // Sent on every layout pass that finds no keyboard, not only when it closes,
                    // so receivers should tolerate repeats.
                    broadcastManager.sendBroadcast(intent);
                } else {
                    if (isSearching) return;
                    int keyboardHeight = heightDiff-minsize - (contentViewTop - getSupportActionBar().getHeight());
                    onShowKeyboard(keyboardHeight);

                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", keyboardHeight);
                    // Height is in pixels, computed from view heights.
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                // first layout pass records the baseline height difference
                minsize = heightDiff;
            }
        }
    };

    /**
     * Hides both bars, so the keyboard and the focused screen get the freed space.
     */
    protected void onShowKeyboard(int keyboardHeight) {
        // HIDE NAV, BOTTOM NAV
        bottomNavigation.setVisibility(View.GONE);
        getSupportActionBar().hide();
    }

    protected void onHideKeyboard() {
        // Only undoes onShowKeyboard, which hid the action bar too; a bar hidden by openItem stays.
        if (!getSupportActionBar().isShowing()) bottomNavigation.setVisibility(View.VISIBLE);
        getSupportActionBar().show();
    }

    /**
     * The flag stops a second registration and tells onDestroy whether there is a listener to
     * remove.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (keyboardListenersAttached) {
            // Removed only when it was registered, matching the flag set in
            // attachKeyboardListeners.
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Uses the focused view's window token; with nothing focused there is no token and nothing is
     * hidden.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Built on first show and cleared on dismiss, so each search after a dismiss builds a new
     * dialog.
     */
    AlertDialog dialog = null;

    private void showLoadingDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // Not cancelable, so only dismissLoadingDialog, reached when the search completes,
            // closes it.
            builder.setCancelable(false);
            builder.setView(R.layout.dialog_loading);

            dialog = builder.create();
        }

        dialog.show();
    }

    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();

            dialog = null;
        }
    }

    /**
     * Handles only the search request; completions with any other code are ignored.
     */
    @Override
    public void onRequestComplete(boolean success, Object data, int previousRequestCode) {
        // 1021: search request
        if (previousRequestCode == 1021) {
            Log.i(Alvitra.TAG, "Search result:");
            // A failed search opens no results but still closes the dialog.
            if (success) openSearch((ArrayList<Post>)data);
            dismissLoadingDialog();
        }
    }
}
