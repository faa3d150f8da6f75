/*
 * Binds a list of posts into RecyclerView cells for a staggered grid, where the cell at position 0
 * uses its own layout and spans every column. onCreateViewHolder picks the layout from
 * getItemViewType and sets the cell's span on its first draw. onBindViewHolder records the holder
 * by position and hands it to initPost, which fills it from the post at that index. Posts of type
 * 1 are treated as YouTube links and get a thumbnail with a fallback size, author, like count and
 * age, and they report clicks to AdapterListener. Other posts show only their image URL.
 */
package com.alvitra.alvitra.home;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Post;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PostGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ImageLoader mImageLoader;
    /**
     * May be null, in which case getItemCount reports no cells.
     */
    public ArrayList<Post> mPosts;
    AdapterListener mListener;
    public int mCategoryID;
    Alvitra mApp;
    /**
     * Holds the holder last bound at each position; rebinding a position replaces its entry.
     */
    HashMap<Integer, PostGalleryViewHolder> mHolders = new HashMap<>();

    public interface AdapterListener {
        void OnItemClicked(Post post);
        void OnCatChanged(int catId);
    }

    public static class PostGalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView profileImage;
        public TextView name;
        public TextView alvitraCount;
        public ImageView imageSub;
        public TextView dateCount;
        public View view;


        /**
         * Looks up the child views once, so binding does not search the view tree again for every
         * item.
         */
        public PostGalleryViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageItem);
            profileImage = v.findViewById(R.id.profileImageView);
            name = v.findViewById(R.id.textNickname);
            alvitraCount = v.findViewById(R.id.textLikeCount);
            imageSub = v.findViewById(R.id.imageSub);
            dateCount = v.findViewById(R.id.textLastUpdate);
        }
    }

    public PostGalleryAdapter(ArrayList<Post> posts, ImageLoader loader, AdapterListener listener, Alvitra app) {
        mPosts = posts;
        mImageLoader = loader;
        mListener = listener;
        mApp = app;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Type 0 comes only from position 0 (see getItemViewType) and gets post_home; every other
        // position gets post_home_2.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_home, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_home_2, parent, false);
        }
        PostGalleryViewHolder vh = new PostGalleryViewHolder(v);
        final View finalView = v;
        final int finalViewType = viewType;
        // The first item spans the full width of the staggered grid.
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Grid layout params are attached only once the view sits in the RecyclerView, so
                // the span is set in this pre-draw callback rather than at creation.
                ViewGroup.LayoutParams layoutParams = finalView.getLayoutParams();
                // Under any other layout manager the params have a different type and nothing is
                // changed.
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    switch (finalViewType) {
                        case -1:
                        case 0:
                            params.setFullSpan(true);
                            break;
                        case 1:
                            params.setFullSpan(false);
                            break;
                    }
                    finalView.setLayoutParams(params);
                    StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) ((RecyclerView)parent).getLayoutManager();
                    // Changing a span after layout leaves the manager's cached column assignments
                    // stale, so they are cleared to be recomputed.
                    lm.invalidateSpanAssignments();
                }
                // Removing the listener makes this run once per created view. Returning true lets
                // the pending draw go ahead.
                finalView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PostGalleryViewHolder.
        mHolders.put(position, (PostGalleryViewHolder) holder);
        initPost((PostGalleryViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        if (mPosts == null) return 0;
        return mPosts.size();
    }

    private void initPost(PostGalleryViewHolder holder, int index) {
        // The index is below getItemCount, since RecyclerView binds only positions it reported.
        Post post = mPosts.get(index);
        // Posts whose type is not 1 only get their image URL loaded. The text fields, badge and
        // click listener of an earlier post are cleared.
        if (post.mType != 1) {
            mImageLoader.displayImage(post.mImageURL, holder.image);
            holder.imageSub.setVisibility(View.GONE);
            holder.image.setOnClickListener(null);
            holder.name.setText("");
            holder.alvitraCount.setText("");
            holder.dateCount.setText("");
            return;
        }
        // The badge shows for caption IDs above 1, so 0 and 1 both hide it.
        if (post.mCaptionID > 1) {
            holder.imageSub.setVisibility(View.VISIBLE);
        } else {
            holder.imageSub.setVisibility(View.GONE);
        }

        String youtubeID;
        // A youtu.be link takes its last path segment, so a path ending /abc123 gives abc123. Any
        // other URL takes the text after its last '=', so a query ending v=abc123 also gives
        // abc123.
        if (post.mImageURL.contains("youtu.be")) {
            String segs[] = post.mImageURL.split("/");
            youtubeID = segs[segs.length - 1];
        } else {
            String segs[] = post.mImageURL.split("=");
            youtubeID = segs[segs.length - 1];
        }

        final String finalYoutubeID = youtubeID;
        // Requests the sddefault thumbnail first. On any load failure the listener below retries
        // once with the hqdefault size.
        mImageLoader.displayImage("https://img.youtube.com/vi/" + youtubeID + "/sddefault.jpg", holder.image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The retry has no listener, so a second failure is not retried.
                mImageLoader.displayImage("https://img.youtube.com/vi/" + finalYoutubeID + "/hqdefault.jpg", holder.image);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // The listener captures the post bound now, so a recycled holder always reports its
        // current post.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnItemClicked(post);
            }
        });
        holder.name.setText(post.mAuthor.mUserName);
        // Prefixing an empty string turns the count into text. Passing a bare int to setText would
        // be read as a string resource id instead.
        holder.alvitraCount.setText("" + post.mLikeCount);
        holder.dateCount.setText(post.getUploadDateFromNow());
    }

    /**
     * Position 0 gets type 0, the full-span layout; every other position gets type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
