/*
 * Shows the user's own page as a one-column list driven by MypageRecyclerAdapter, and acts as that
 * adapter's listener, turning its item and menu taps into navigation calls on MainActivity. The
 * root view is inflated once and kept in mSavedView, so later onCreateView calls reuse the same
 * view, adapter and profile. The location menu writes the app-wide countryCode and pushes it into
 * the adapter so the menu row shows the new code.
 */
package com.alvitra.alvitra.mypage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.object.User;

import java.util.Arrays;

public class MypageFragment extends Fragment implements MypageRecyclerAdapter.AdapterListener {

  /**
   * Once set, onCreateView returns this view unchanged, so the adapter, user and listeners built
   * on first creation stay in use for the fragment's life.
   */
  View mSavedView = null;
  User mUser;
  RecyclerView mRecyclerView;
  MypageRecyclerAdapter mAdapter;
  Alvitra mApp;

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Does nothing until onCreateView has built the adapter.
   */
  public void updateProfile() {
    if (mAdapter != null)
      mAdapter.requestUpdateProfileImage();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (mSavedView != null) {
      return mSavedView;
    }

    View v = inflater.inflate(R.layout.fragment_mypage, container, false);
    mSavedView = v;
    mRecyclerView = v.findViewById(R.id.recyclerView);
    mUser = ((Alvitra) getActivity().getApplication()).myProfile;

    mAdapter = new MypageRecyclerAdapter(((Alvitra) getActivity().getApplication()), mUser, this);
    mApp = (Alvitra) getActivity().getApplication();
    // Seeds the location label before any row exists; the adapter keeps it and applies it when the
    // menu row is first bound.
    mAdapter.updateLocation(mApp.countryCode);
    mRecyclerView.setAdapter(mAdapter);

    // A span count of 1 stacks the header and menu rows in a single column.
    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

    return v;
  }

  @Override
  public void OnItemClicked(Post post) {
    ((MainActivity) getActivity()).openPost(post);
  }

  @Override
  public void OnMenuClicked(int menu) {

    switch (menu) {

      // Codes come from the adapter's menu rows: 0 favorites, 1 profile edit, 3 location, 4
      // orders; 2 (about) has no case and does nothing.
      case 0:
        ((MainActivity) getActivity()).openFavVideoPage();
        break;
      case 1:
        ((MainActivity) getActivity()).openProfileEdit();
        break;
      case 3:
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        final CharSequence[] items = {"US", "KR", "AE", "EG", "SA"};

        // indexOf gives the pre-checked row, e.g. "KR" gives 1; a code not in the list gives -1,
        // so no row starts checked.
        dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(mApp.countryCode), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {

            // A pick applies at once and closes the dialog; Cancel leaves countryCode as it was.
            mApp.countryCode = items[i].toString();
            mAdapter.updateLocation(mApp.countryCode);
            dialogInterface.dismiss();
          }
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.setTitle("Please select your location.");
        dialog.show();
        break;
      case 4:
        ((MainActivity) getActivity()).openMyOrders();
        break;
    }
  }
}
