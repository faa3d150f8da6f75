/*
 * Shows the user's favourite posts from app.myProfile.mFavPosts in a two-column grid and opens a
 * tapped post through the host MainActivity.
 */
package com.alvitra.alvitra.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Post;

public class FavoriteVideosFragment extends Fragment implements FavoriteVideoRecyclerAdapter.AdapterListener {

    RecyclerView mRecyclerView;
    FavoriteVideoRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite_videos, container, false);

        Alvitra app = (Alvitra) getActivity().getApplication();

        mAdapter = new FavoriteVideoRecyclerAdapter();
        // The adapter holds the same list object as the profile, not a copy, so it shows whatever
        // that list contains when items are bound.
        mAdapter.myCollections = app.myProfile.mFavPosts;
        mAdapter.mApp = app;
        mAdapter.mListener = this;
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 12 off-screen items bound, so scrolling back does not rebind them and reload
        // their thumbnails.
        mRecyclerView.setItemViewCacheSize(12);

        StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutmanager);

        return v;
    }

    @Override
    public void OnItemClicked(Post post) {
        ((MainActivity) getActivity()).openPost(post);
    }
}
