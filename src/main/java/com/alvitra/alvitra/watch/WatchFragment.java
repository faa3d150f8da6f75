/*
 * Plays a post's YouTube video in an embedded player fragment and surrounds it with the post's
 * captions, comments, like and favourite toggles, counters and a strip of shopping items tied to
 * the video. onCreate takes the post and starts its comment fetch; onCreateView wires the views,
 * downloads the SRT caption, starts the player and asks for related items; onRequestComplete then
 * applies each server reply by its type code. Once the player is ready, a background thread polls
 * its position every 500 ms to pick the caption line and refresh the item strip, posting UI work
 * to the main thread. The alive flag stops that thread, and onItemClick keeps the position in
 * savedTime so the next initYoutube resumes there.
 */
package com.alvitra.alvitra.watch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Comment;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.object.ShoppingItem;
import com.alvitra.alvitra.object.User;
import com.alvitra.alvitra.object.VideoLink;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.fredy.jsrt.api.SRT;
import org.fredy.jsrt.api.SRTInfo;
import org.fredy.jsrt.api.SRTReader;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchFragment extends Fragment implements OnRequestCompleteListener, WatchingItemAdapter.OnItemClickListener{

    /**
     * Post being watched. It may be assigned before onCreate; if it is still null there, it is
     * read from the saved state under the key Post.
     */
    public Post mPost;
    TextView mCaptionText, mTextContent, mCommentCountText, mLikeCountText, mFavCountText, mNameText;
    WatchingItemAdapter mWatchingItemAdapter;
    ToggleButton mCommentButton, mLikeButton, mFavButton;
    RecyclerView mShoppingView;
    ConstraintLayout mShoppingLayout;
    User mUser;
    EditText mCommentUploadText;
    CommentAdapter mCommentAdapter;
    Button mCommentUploadButton;
    RecyclerView mRecyclerView;
    Alvitra mApp;
    YouTubePlayer mYouTubePlayer;
    /**
     * Parsed subtitles. It stays null until requestCaption's reply arrives, and the polling thread
     * skips all caption work while it is null.
     */
    SRTInfo mCaption = null;
    /**
     * Read by the polling thread on each pass: false ends its loop, and initYoutube sets it true
     * again before building a new player.
     */
    boolean alive = true;
    /**
     * While this is false, onDestroyView and onItemClick release the player and remove its
     * fragment; when true they leave both in place.
     */
    boolean mState = false;
    FrameLayout mYoutubeLayout;
    ImageButton mShoppingButton;
    /**
     * Related video links from the type 1900 reply. The polling thread touches the item strip only
     * once this is non-null.
     */
    ArrayList<VideoLink> mLinks;
    ImageView mProfileImg;
    View masterView = null;
    Thread captionThread = null;
    MainActivity.Page mParentPage;
    ItemOverlayView mItemOverlayView;

    HashTagHelper mHashTagHelper;

    public void setParentPage(MainActivity.Page parentPage){ mParentPage = parentPage; }

    YouTubePlayerFragment mYouTubePlayerFragment;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        // When the fragment is inflated from a layout and already has a manager, a removal of this
        // fragment is committed before the inflate callback is passed on.
        FragmentManager f = getFragmentManager();
        if(f != null)
            f.beginTransaction().remove(this).commit();
        super.onInflate(context,attrs,savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setCurrentPage(MainActivity.Page.Watch);
        if(mPost == null)
            mPost = (Post)savedInstanceState.getSerializable("Post");
        mApp = (Alvitra)getActivity().getApplication();
        // The comments come back through onRequestComplete with type 103, which fills the adapter
        // only if onCreateView has already built it; onCreateView also copies any comments already
        // present.
        mPost.fetchComments(this);
        mUser = mApp.myProfile;
    }

    /**
     * Rebuilds the player after onItemClick has torn it down; because savedTime is then positive,
     * the video continues from where it stopped.
     */
    public void resume(){ initYoutube(); }

    private void initYoutube(){
        Log.i("Alvitra", "inity utube!");
        mYouTubePlayerFragment = YouTubePlayerFragment.newInstance();
        alive = true;

        // The player fragment goes into the activity's framework fragment manager, not this
        // fragment's own manager, so onDestroyView and onItemClick must remove it there
        // themselves.
        getActivity().getFragmentManager()
                .beginTransaction()
                .add(R.id.youtubePlayerLayout, mYouTubePlayerFragment)
                .commit();
        mYouTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                mYouTubePlayer = youTubePlayer;
                String targetID;
                // The video id is the last piece of the stored link: a short link ending in /abc
                // gives abc, and a long link ending in v=abc gives abc. Any other value is used
                // unchanged as the id.
                if(mPost.mImageURL.contains("youtu.be")) {
                    String[] parsed = mPost.mImageURL.split("/");
                    targetID = parsed[parsed.length-1];
                }else if(mPost.mImageURL.contains("youtube")){
                    String[] parsed = mPost.mImageURL.split("=");
                    targetID = parsed[parsed.length-1];

                }else
                    targetID = mPost.mImageURL;
                // savedTime is positive only after onItemClick stored a position, so a first start
                // plays from the beginning.
                if(savedTime > 0)
                    mYouTubePlayer.loadVideo(targetID, savedTime);
                else
                    mYouTubePlayer.loadVideo(targetID);
                mYouTubePlayer.setShowFullscreenButton(false);
                captionThread = new Thread(){
                    @Override
                    public void run() {
                        super.run();

                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss,SSS");
                        long srtEpoch = 0;
                        try {
                            // SimpleDateFormat turns a time of day into a Date in the default time
                            // zone, so caption times are made relative to the parse of zero. Entry
                            // time minus srtEpoch gives plain milliseconds, for example 1500 for
                            // 00:00:01,500.
                            srtEpoch = sdf.parse("00:00:00,000").getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            Iterator<SRT> iter = null;
                            long lastTime = -100;
                            long endTime = -100;
                            long stTime = -200;
                            SRT srtEntry = null;
                            while (alive) {
                                if (mYouTubePlayer != null) {
                                    long currentTime = mYouTubePlayer.getCurrentTimeMillis();
                                    if (mCaption != null) {
                                        // A fresh iterator starts from the first entry when none
                                        // exists yet or when the position moved backwards since
                                        // the last pass, as after a seek. The iterator only moves
                                        // forward.
                                        if (iter == null || currentTime < lastTime) {
                                            Log.i(Alvitra.TAG, "???");
                                            iter = mCaption.iterator(); // create a new iterator from beginning
                                            endTime = -100;
                                        }
                                        // Skips entries that already ended, stopping at the first
                                        // entry whose end is at or after the current time.
                                        // srtEntry then holds that entry, or the last one if the
                                        // list ran out.
                                        while (endTime < currentTime && iter.hasNext()) {
                                            // find appropriate caption for current time
                                            srtEntry = iter.next();
                                            endTime = srtEntry.endTime.getTime() - srtEpoch;
                                            stTime = srtEntry.startTime.getTime() - srtEpoch;
                                        }
                                        // Text shows only from 250 ms after an entry starts until
                                        // its end. With start 1000 and end 3000, position 1100
                                        // gives 850 < 1000 and a blank line, while 1300 gives 1050
                                        // and shows the text. A position past the last entry's end
                                        // also blanks it.
                                        if (currentTime-250 < stTime || currentTime > endTime) {
                                            updateCaption("");
                                        } else {
                                            String toshow = "";

                                            for (String txt : srtEntry.text) {
                                                // Markup tags are removed from each line, so
                                                // <i>Hi</i> becomes Hi, and the lines are joined
                                                // with newlines.
                                                toshow += txt.replaceAll("<[^>]*>", "")+"\n";
                                            }

                                            updateCaption(toshow);
                                        }
                                        // Stored so the next pass can tell a backward jump from
                                        // normal playback.
                                        lastTime = currentTime;
                                    }

                                    if (mLinks != null) {
                                        // Adapter changes, the flags and count included, must
                                        // reach the RecyclerView on the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // handle item position
                                                final boolean hasItem = mWatchingItemAdapter.updateLinkList(currentTime);
                                                if (hasItem) mWatchingItemAdapter.notifyDataSetChanged();
                                                Log.i("Alvitra", "hasitem: " + hasItem);

                                                // Shopping visibility is changed through mHandler
                                                // so it runs on the looper of the thread that
                                                // built the fragment.
                                                mHandler.obtainMessage(1, hasItem).sendToTarget();
                                            }
                                        });
                                    }
                                }
                                // an interrupt ends the loop through the catch below
                                sleep(500);
                            }
                        }catch (Exception e){
                            // An interrupt during sleep lands here, as does any other error raised
                            // in the loop, and the thread then ends.
                            Log.e(Alvitra.TAG, "EXCEPTION!!!"+e);
                            e.printStackTrace();
                        }
                    }
                };
                captionThread.start();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                Log.e(Alvitra.TAG, "init fail:"+youTubeInitializationResult);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_youtube, container, false);
        Log.i(Alvitra.TAG, "watchfragment oncreate view");
        // The comment list is a vertical list that starts empty and is filled from mPost.mComments
        // once they are known.
        mRecyclerView = v.findViewById(R.id.commentRecycler);
        mCommentAdapter = new CommentAdapter(mApp);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        mRecyclerView.setAdapter(mCommentAdapter);

        mShoppingButton = v.findViewById(R.id.ibuttonShopping);
        mShoppingLayout = v.findViewById(R.id.layoutShopping);
        mShoppingView = v.findViewById(R.id.recyclerShopping);
        mYoutubeLayout = v.findViewById(R.id.youtubePlayerLayout);

        mWatchingItemAdapter = new WatchingItemAdapter();
        mWatchingItemAdapter.mApp = mApp;
        // Clicks on strip items come back to onItemClick of this fragment.
        mWatchingItemAdapter.mListener = this;

        mShoppingView.setAdapter(mWatchingItemAdapter);
        // A staggered grid with one span laid out horizontally gives a single scrolling row of
        // items.
        mShoppingView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        mShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemOverlayView.getVisibility() == View.VISIBLE)
                    mItemOverlayView.setVisibility(View.GONE);
                else
                    mItemOverlayView.setVisibility(View.VISIBLE);
            }
        });

        // Comments fetched before the view existed are shown at once; later ones arrive through
        // type 103.
        if(mPost.mComments!=null)
            mCommentAdapter.setComments(mPost.mComments);

        mCommentUploadButton = v.findViewById(R.id.buttonComment);
        mCommentUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new comment is shown at once, marked not stable, and appended before the
                // upload starts. The type 106 reply later marks it stable and updates the count.
                Comment newComment = new Comment(mApp.myProfile, mCommentUploadText.getText().toString());
                newComment.isStable = false;
                mPost.mComments.add(newComment);
                mCommentAdapter.notifyItemInserted(mPost.mComments.size() - 1);
                newComment.upload(mPost, WatchFragment.this);
            }
        });

        mCommentUploadText = v.findViewById(R.id.textComment);
        mCommentUploadText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The button click runs before the text is cleared, so the comment takes the typed
                // text. Any other editor action is left to the default handling.
                if(i == EditorInfo.IME_ACTION_DONE) {
                    mCommentUploadButton.callOnClick();
                    hideKeyboard();
                    textView.setText("");
                    textView.clearFocus();
                    return true;
                }
                return false;
            }
        });

        mShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the shopping panel between visible and invisible, keeping its space in
                // the layout.
                if(mShoppingLayout.getVisibility() == View.VISIBLE){
                    mShoppingLayout.setVisibility(View.INVISIBLE);
                } else {
                    mShoppingLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        //SRT caption
        mCaptionText = v.findViewById(R.id.textCaption);
        mCommentButton = v.findViewById(R.id.iButtonComment);
        mLikeButton = v.findViewById(R.id.iButtonLike);

        // The post's entry in the profile's like map sets the starting state; with no entry the
        // toggle keeps its layout default.
        if(mApp.myProfile.mLikeMap.get(mPost.mID)!=null){
            mLikeButton.setChecked(mApp.myProfile.mLikeMap.get(mPost.mID));
        }

        mLikeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a change made by a press sends a request, so states set from code never
                // reach the server.
                if(!compoundButton.isPressed())
                    return;

                mUser.requestLike(mPost, b, WatchFragment.this);
            }
        });

        mFavButton = v.findViewById(R.id.iButtonFav);
        // The favourite toggle starts unchecked and unselected unless the profile's favourite map
        // has an entry for this post.
        mFavButton.setChecked(false);
        mFavButton.setSelected(false);

        if(mApp.myProfile.mFavMap.get(mPost.mID)!=null){
            mFavButton.setChecked(mApp.myProfile.mFavMap.get(mPost.mID));
        }

        mFavButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!compoundButton.isPressed())
                    return;

                mUser.requestFav(mPost, b, WatchFragment.this);
            }
        });

        mCommentCountText = v.findViewById(R.id.textCommentCount);
        mCommentCountText.setText("" + mPost.mCommentCount);

        mFavCountText = v.findViewById(R.id.textFavCount);
        mFavCountText.setText(""+mPost.mFavCount);

        mLikeCountText = v.findViewById(R.id.textLikeCount);
        mLikeCountText.setText(""+mPost.mLikeCount);

        mNameText = v.findViewById(R.id.textName);
        mNameText.setText(mPost.mAuthor.mUserName);

        // Starts the caption download now; captions appear as soon as it finishes, even if the
        // player is already running.
        requestCaption();

        mProfileImg = v.findViewById(R.id.profileImageView);
        // The author's picture is loaded from the server's profile image path keyed by the
        // author's internal id.
        mApp.mImageLoader.displayImage(Alvitra.serverAddr + "image/profile?id=" + mPost.mAuthor.mUserIdInternal,
                mProfileImg, mApp.profileImageOptions);

        // The player and its polling thread are built only after every view they touch has been
        // looked up.
        initYoutube();

        try {
            mTextContent = v.findViewById(R.id.textContent);
            String tags = "";
            for(String str : mPost.mTags){
                // Empty tags are skipped, so tags a, empty and b give the suffix " #a #b" under
                // the post text.
                if(str.length() < 1) continue;
                tags += " #" + str;
                Log.i(Alvitra.TAG, "tag : " + str);
            }
            mTextContent.setText(mPost.mContent + "\n" + tags);

            mHashTagHelper = HashTagHelper.Creator.create(getResources().getColor(R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                }
            }, '_', '\'', '"', '$', '\\', '?');
            // The helper is given the primary color and a click listener that does nothing, then
            // attached to the text view; the trailing characters go to it as extra arguments.
            mHashTagHelper.handle(mTextContent);
        }catch(Exception e){
            e.printStackTrace();
        }

        // The reply comes back through onRequestComplete with type 1900, which fills mLinks.
        mPost.requestRelatedItems(mApp.countryCode, this, 1900);

        return v;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the loop and interrupting its sleep ends the polling thread before the player
        // is released.
        alive = false;
        if(captionThread != null)
            captionThread.interrupt();
        if(!mState) {
            if (mYouTubePlayerFragment != null) {
                if (mYouTubePlayer != null) mYouTubePlayer.release();
                // The player fragment was added through the activity's manager, so it is removed
                // there, and the activity's current page goes back to the one set with
                // setParentPage.
                getActivity().getFragmentManager().beginTransaction().remove(mYouTubePlayerFragment).commit();
                ((MainActivity) getActivity()).setCurrentPage(mParentPage);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Obtain the shared Tracker instance.
        Tracker mTracker = mApp.getDefaultTracker();
        // Each time the screen resumes, one analytics screen view is sent, named Watch and titled
        // with the post id.
        mTracker.setScreenName("Watch");
        mTracker.setTitle(""+mPost.mID);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(Alvitra.TAG, "watchfragment ondestory");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    private void goBack() {
        getActivity().onBackPressed();
    }
    @Override
    public void onRequestComplete(boolean result, Object value, int type) {
        // The type code names the request: 100 like, 101 favourite, 103 comment fetch, 106 comment
        // upload, 1900 related items. Failed replies change nothing, and unknown codes return at
        // once.
        switch (type){
            case 100:{
                if(result){
                    // The toggle already shows its new state, so a checked like adds one and an
                    // unchecked one subtracts one: a count of 5 becomes 6 or 4.
                    mPost.mLikeCount += (mLikeButton.isChecked() ? 1 : -1);
                    mLikeCountText.setText(""+mPost.mLikeCount);
                }
                return;
            }
            case 101:{
                if(result){
                    mPost.mFavCount += (mFavButton.isChecked() ? 1 : -1);
                    mFavCountText.setText(""+mPost.mFavCount);
                }
                return;
            }
            // Refills the adapter with the fetched list; before onCreateView the adapter is null
            // and onCreateView copies the list instead.
            case 103:{
                if(result){
                    if(mCommentAdapter!=null) {
                        mCommentAdapter.setComments(mPost.mComments);
                    }
                }
                return;
            }
            case 106:{
                if(result){
                    Comment comment = ((Comment)value);
                    // value is the uploaded comment. The count shown is the list size, and the
                    // list scrolls to its last entry, where the new comment was appended.
                    comment.isStable = true;
                    mCommentCountText.setText(""+(mPost.mComments.size()));
                    if(mCommentAdapter!=null) {
                        mCommentAdapter.notifyDataSetChanged();
                        mRecyclerView.scrollToPosition(mCommentAdapter.getItemCount() - 1);
                    }
                }
                return;
            }
            // Only this case leaves the switch, so the code after it handles just the related
            // items reply.
            case 1900:
                break;
            default:
                return;
        }

        // reached by the related items result
        if (result) {
            mLinks = (ArrayList<VideoLink>)value;
            Log.i(Alvitra.TAG, "downloaded! "+mLinks.size());
            // mLinks is set before the adapter gets it, and the polling thread begins updating the
            // strip on its next pass.
            mWatchingItemAdapter.setLink(mLinks);
        }
    }

    public void hideKeyboard(){
        // Uses the focused view's window token; with nothing focused the keyboard is left as is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showComments(View view) {

    }

    /**
     * -1 means no stored position; only a positive value makes initYoutube start the video part
     * way in.
     */
    int savedTime = -1;
    @Override
    public void onItemClick(ShoppingItem shoppingItem) {
        // The polling thread is stopped first so it no longer reads the player released below. The
        // position is kept in savedTime before release.
        alive = false;
        captionThread.interrupt();
        if(!mState) {
            if (mYouTubePlayer != null) {
                savedTime = mYouTubePlayer.getCurrentTimeMillis();
                mYouTubePlayer.release();
                mYouTubePlayer = null;
                // mYouTubePlayer is set to null so later code finds no player, and the fragment is
                // removed before the item page opens.
                getActivity().getFragmentManager().beginTransaction().remove(mYouTubePlayerFragment).commit();
            }
        }
        ((MainActivity)getActivity()).openItem(shoppingItem);
    }
    public void invalidateView(View view) {
        ((MainActivity)getActivity()).invalidateView(view);
    }

    /**
     * Called from the polling thread, so the text change is posted to the UI thread.
     */
    public void updateCaption(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCaptionText.setText(text);
            }
        });
    }

    private void updateShopping(final boolean isVisible) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mShoppingButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    // Hiding the button also hides the panel, while showing the button leaves the
                    // panel's visibility as the user last set it.
                    if(!isVisible) mShoppingLayout.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.i(Alvitra.TAG, "????");
                }
            }
        });
    }

    private void onCaptionDownloaded(){
        Log.i(Alvitra.TAG, " HI Caption ready!");
    }

    private void requestCaption(){
        Log.i(Alvitra.TAG, "caption id:"+mPost.mCaptionID);
        // Posts with a caption id below 1 have no caption, so no request is made and mCaption
        // stays null.
        if(mPost.mCaptionID < 1) return;
        RequestParams rp = new RequestParams();
        rp.put("captionId", mPost.mCaptionID);
        HttpRequestHelper.post("post/getcaption", rp, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only a reply with ack equal to 1 is parsed; anything else leaves mCaption
                    // unchanged, and the polling thread keeps skipping captions.
                    if (response.getInt("ack") == 1) {
                        mCaption = SRTReader.read(response.getString("caption"));
                        onCaptionDownloaded();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment. Only message 1, whose obj is the boolean from the polling thread, is handled.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1: updateShopping((boolean)msg.obj);
            }
        }
    };
}
