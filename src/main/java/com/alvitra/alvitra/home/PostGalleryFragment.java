/*
 * Shows a list of posts in a one-column staggered grid with pull-to-refresh, and opens a tapped
 * post through the host MainActivity. Posts arrive from outside through updateContent. They can
 * also come through checkContentCategoryAndUpdate, which passes them on only when they match the
 * adapter's selected category. A refresh gesture asks mListener for new data with this fragment's
 * code, and the answer is expected back through updateContent, which stops the spinner and closes
 * the loading dialog. mPostList carries posts handed over before the adapter or view exist.
 */
package com.alvitra.alvitra.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.util.WaitingDialog;
import com.alvitra.alvitra.watch.WatchFragment;

import java.util.ArrayList;

public class PostGalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PostGalleryAdapterNew.AdapterListener {

    private Alvitra mApp;
    public PostGalleryAdapterNew mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * May stay null; onCreateView then disables the swipe gesture, so onRefresh never calls into
     * it.
     */
    public OnRequestListener mListener;

    WatchFragment mWatchFragment;
    /**
     * Passed unchanged to mListener.onRequest, so the listener can tell which gallery asked.
     */
    public int code = 0;

    public ArrayList<Post> mPostList = null;


    public PostGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (Alvitra) (getActivity().getApplication());
        // An adapter assigned from outside before onCreate is kept.
        if(mAdapter == null)
            mAdapter = new PostGalleryAdapterNew(mPostList, mApp.mImageLoader, this, mApp);

        mWatchFragment = new WatchFragment();

        Log.i(Alvitra.TAG,"create!");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCurrentPage(MainActivity.Page.Home);

        Log.i(Alvitra.TAG,"resume!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_post_gallery, container, false);

        mRecyclerView = rootView.findViewById(R.id.post_gallery_recycler);
        // One span makes this a single vertical column.
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        if(mListener == null)
            mSwipeRefreshLayout.setEnabled(false);

        // Posts handed over before the view was built replace the adapter's list here.
        if(mPostList != null)
            mAdapter.mPosts = mPostList;

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        PostGalleryDecoration itemDecoration = new PostGalleryDecoration(getContext(), R.dimen.home_item_offset);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        mRecyclerView.setItemViewCacheSize(6);

        // Shown only while the page has no posts yet (search results arrive in mPostList);
        // dismissed in updateContent.
        if(mPostList == null)
            WaitingDialog.showLoadingDialog(getActivity());

        return rootView;
    }

    public void checkContentCategoryAndUpdate(int contentCategoryID, ArrayList<Post> posts)
    {

        boolean update = false;
        // Each of the four content IDs matches one radio category. The posts are applied only if
        // the adapter currently shows that category, and any other ID changes nothing.
        switch (contentCategoryID)
        {
            case 1024:
                if(mAdapter.mCategoryID == R.id.radioPopular)
                    update = true;
                break;
            case 1025:
                if(mAdapter.mCategoryID == R.id.radioRecent)
                    update = true;
                break;
            case 1022:
                if(mAdapter.mCategoryID == R.id.radioRecommeneded)
                    update = true;
                break;
            case 1023:
                if(mAdapter.mCategoryID == R.id.radioDiscover)
                    update = true;
                break;
        }

        if(update == true)
        {
            updateContent(posts);
        }
    }

    public void updateContent(ArrayList<Post> mPosts) {
        Log.i(Alvitra.TAG,"update Content at PostGalleryFragment");

        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);

        WaitingDialog.dismissLoadingDialog();

        // Before onCreate there is no adapter, so the posts are parked in mPostList for the
        // adapter constructor and onCreateView to pick up.
        if(mAdapter != null) {
            mAdapter.mPosts = mPosts;
            // The whole list is redrawn, since the new list may share nothing with the old one.
            mAdapter.notifyDataSetChanged();
        } else {
            mPostList = mPosts;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void OnCatChanged(int catID) {

    }

    @Override
    public void OnItemClicked(Post post) {
        ((MainActivity) getActivity()).openPost(post);
    }

    @Override
    public void onRefresh() {
        // Keeps the spinner showing until updateContent turns it off when the answer arrives.
        mSwipeRefreshLayout.setRefreshing(true);
        mListener.onRequest(code);
    }

    public interface OnRequestListener {
        void onRequest(int code);
    }
}
