/*
 * Feeds the my-page list with exactly two rows, a profile header and a settings menu, choosing the
 * holder by view type. The last holder of each kind is kept in a field so outside calls such as
 * updateLocation, requestUpdateProfileImage and setMyPosts can write straight into the visible
 * views without a rebind. Menu taps are forwarded to the AdapterListener as numeric codes.
 * Follower counts come from the User, which is handed this adapter as a listener so counts not yet
 * known can be filled in later.
 */
package com.alvitra.alvitra.mypage;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.object.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MypageRecyclerAdapter extends RecyclerView.Adapter implements OnRequestCompleteListener {

  // Two rows: the profile header at position 0 and the settings menu at position 1.
  private User mUser;
  /**
   * Null until RecyclerView creates the matching row; every direct update checks for that first.
   */
  private TopViewHolder topViewHolder;
  private MenuViewHolder menuViewHolder;
  /**
   * Kept here so a menu row created after updateLocation still shows the code when initMenu binds
   * it.
   */
  String locale = "";

  /**
   * showingPosts holds whichever of these two lists isMyPostMode selects; no copy is made.
   */
  public List<Post> myPosts;
  public List<Post> myCollections;
  public List<Post> showingPosts;

  private Alvitra mApp;

  /*
  common listener
   */
  private AdapterListener mListener;

  ImageLoader mImageLoader;

  public MypageRecyclerAdapter(Alvitra app, User profile, AdapterListener listener) {

    mUser = profile;
    mApp = app;
    mImageLoader = app.mImageLoader;
    mListener = listener;
  }

  /**
   * posts must not be null once the header exists, because its size is written into the post
   * count.
   */
  public void setMyPosts(List<Post> posts) {

    myPosts = posts;
    if (isMyPostMode)
      showingPosts = myPosts;
    if (topViewHolder != null) {
      topViewHolder.mTextPostCount.setText("" + posts.size());
    }

    notifyDataSetChanged();
  }

  public void setMyCollections(List<Post> posts) {

    myCollections = posts;
    if (!isMyPostMode)
      showingPosts = myCollections;
    notifyDataSetChanged();

  }


  /**
   * Starts false, so showingPosts follows myCollections until the mode changes.
   */
  boolean isMyPostMode = false;

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    // Type 0 builds the header; any other type, including the 2 that getItemViewType returns past
    // position 1, builds a menu row.
    if (viewType == 0) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_mypage_top_alt, parent, false);
      topViewHolder = new TopViewHolder(v);
      return topViewHolder;
    } else {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_mypage_menu, parent, false);
      menuViewHolder = new MenuViewHolder(v);
      return menuViewHolder;
    }
  }


  /*
  position 0: profile header
  any other position: menu
   */

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    Log.i(Alvitra.TAG, "i:" + position);

    // The header bind writes through topViewHolder, which is the holder created for view type 0,
    // not through the passed holder.
    if (position == 0) {

      // always on update
      initTopView();
    } else {
      initMenu((MenuViewHolder) holder);
    }
  }

  /**
   * Runs on each bind, setting the label again and replacing all five click listeners.
   */
  private void initMenu(MenuViewHolder holder) {

    // 1. text the word
    holder.locale.setText(locale);

    // 2. add listeners
    holder.profileSetting.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.OnMenuClicked(1);
      }
    });

    holder.favVideos.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.OnMenuClicked(0);
      }
    });

    holder.about.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.OnMenuClicked(2);
      }
    });

    holder.location.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.OnMenuClicked(3);
      }
    });

    holder.myOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.OnMenuClicked(4);
      }
    });

  }

  /**
   * Stores the code for later binds and, when the menu row already exists, updates its label at
   * once.
   */
  public void updateLocation(String code) {
    locale = code;
    if (menuViewHolder != null) {
      menuViewHolder.locale.setText(code);
    }
  }

  class MenuViewHolder extends RecyclerView.ViewHolder {
    ConstraintLayout favVideos, profileSetting, about, location, myOrder;
    TextView locale;

    public MenuViewHolder(@NonNull View itemView) {
      super(itemView);

      favVideos = itemView.findViewById(R.id.layoutElement);
      profileSetting = itemView.findViewById(R.id.layoutProfile);
      about = itemView.findViewById(R.id.layoutAbout);
      location = itemView.findViewById(R.id.layoutLocale);
      locale = itemView.findViewById(R.id.textLocale);
      myOrder = itemView.findViewById(R.id.layoutMyOrder);
    }
  }

  /**
   * Needs topViewHolder set, which holds because it is only called when position 0 is bound after
   * its holder was created.
   */
  private void initTopView() {


    topViewHolder.mTextName.setText(mUser.mUserName);
    // The URL appends the internal user id, e.g. id 42 gives serverAddr + "image/profile?id=42".
    mApp.mImageLoader.displayImage(Alvitra.serverAddr + "image/profile?id=" + mUser.mUserIdInternal, topViewHolder.mImageProfile, mApp.profileImageOptions);
    // Known counts show at once; otherwise they arrive through onRequestComplete (1041).
    if (mUser.isFollowerCountAvailable(this))
      initCounters();
  }

  /**
   * Reads both counts from mUser as they stand when called, whether from the header bind or the
   * 1041 callback.
   */
  private void initCounters() {

    topViewHolder.mTextFollowingCount.setText("" + mUser.nFollowees);
    topViewHolder.mTextFollowerCount.setText("" + mUser.nFollowers);
  }


  @Override
  public int getItemCount() {
    // Fixed at two rows; the post lists do not change the count.
    return 2;
  }

  @Override
  public void onRequestComplete(boolean isSuccessful, Object result, int requestCode) {

    // A failed request leaves the counters showing whatever they had.
    if (!isSuccessful) {
      return;
    }

    if (requestCode == 1041) {
      initCounters();
    }
  }

  public interface AdapterListener {

    void OnItemClicked(Post post);

    void OnMenuClicked(int id);
  }

  /**
   * Only 0 and 1 occur while getItemCount is 2.
   */
  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return 0;
    } else if (position == 1) {
      return 1;
    } else {
      return 2;
    }
  }


  /**
   * Redraws avatar and name in place; the name is read from mApp.myProfile rather than mUser, and
   * nothing happens before the header exists.
   */
  public void requestUpdateProfileImage() {

    if (topViewHolder != null && topViewHolder.mImageProfile != null) {
      mApp.mImageLoader.displayImage(Alvitra.serverAddr + "image/profile?id=" + mUser.mUserIdInternal, topViewHolder.mImageProfile, mApp.profileImageOptions);
      topViewHolder.mTextName.setText(mApp.myProfile.mUserName);
      Log.i("Alvitra", "updated!");

    }
  }


  class TopViewHolder extends RecyclerView.ViewHolder {

    ImageView mImageProfile;
    TextView mTextName, mTextProfile, mTextPostCount, mTextFollowerCount, mTextFollowingCount;
    RadioButton mToggleCollections;
    RadioButton mTogglePosts;
    RadioGroup mRadioGroup;

    public TopViewHolder(@NonNull View itemView) {
      super(itemView);

      mImageProfile = itemView.findViewById(R.id.profileImageView);
      mTextPostCount = itemView.findViewById(R.id.textPostCount);
      mTextFollowerCount = itemView.findViewById(R.id.textFollowerCount);
      mTextFollowingCount = itemView.findViewById(R.id.textFollowingCount);
      mTextName = itemView.findViewById(R.id.textName);
      mTextProfile = itemView.findViewById(R.id.textProfile);

      mRadioGroup = itemView.findViewById(R.id.toggles);
      mToggleCollections = itemView.findViewById(R.id.toggleCollections);
      mTogglePosts = itemView.findViewById(R.id.togglePosts);
    }
  }

}
