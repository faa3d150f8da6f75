/*
 * Binds posts into RecyclerView cells that all use one video-card layout, showing thumbnail,
 * author, channel avatar, like and comment counts, description and age. onBindViewHolder records
 * the holder by position and passes it to initPost, which fills every field from the post at that
 * index or blanks them for negative types. Thumbnails come from an ID taken from the post's URL
 * and fall back to a second size. The avatar is loaded from the app server through the app-wide
 * loader. post1 and post2 build fixed sample posts.
 */
package com.alvitra.alvitra.home;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.object.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PostGalleryAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ImageLoader mImageLoader;
    /**
     * May be null, in which case getItemCount reports no cells.
     */
    public ArrayList<Post> mPosts;
    AdapterListener mListener;
    public int mCategoryID;
    Alvitra mApp;
    /**
     * When true, initPost leaves positions 0 and 1 unbound.
     */
    private boolean isDemo = false;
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
        public TextView commentCount;
        public ImageView setting;
        public TextView description;
        public TextView dateCount;
        public View view;


        /**
         * Looks up every child view once, so binding does not search the view tree for each item.
         */
        public PostGalleryViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageItem);
            profileImage = v.findViewById(R.id.profileImageView);
            name = v.findViewById(R.id.textName);
            alvitraCount = v.findViewById(R.id.textLikeCount);
            imageSub = v.findViewById(R.id.imageSub);
            commentCount = v.findViewById(R.id.textCommentCount);
            setting = v.findViewById(R.id.imageSetting);
            description = v.findViewById(R.id.textDesc);
            dateCount = v.findViewById(R.id.textLastUpdate);
        }
    }

    public PostGalleryAdapterNew(ArrayList<Post> posts, ImageLoader loader, AdapterListener listener, Alvitra app) {
        mPosts = posts;
        mImageLoader = loader;
        mListener = listener;
        mApp = app;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        // Both branches inflate the same layout, so the view type from getItemViewType does not
        // change the cell.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_home_video, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_home_video, parent, false);
        }
        return new PostGalleryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mHolders.put(position, (PostGalleryViewHolder) holder);
        initPost((PostGalleryViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        if (mPosts == null) return 0;
        return mPosts.size();
    }

    private void initPost(PostGalleryViewHolder holder, int index) {
        // The empty statement makes the first two positions a no-op while isDemo is set, so those
        // holders keep whatever they showed before. Otherwise the post at this index is bound.
        if (isDemo && index < 2);
        else {
            Post post = mPosts.get(index);
            // Posts with a negative type are not bound; a recycled holder drops what it showed
            // before.
            if (post.mType <= -1) {
                mImageLoader.displayImage(null, holder.image);
                mImageLoader.displayImage(null, holder.profileImage);
                holder.image.setOnClickListener(null);
                holder.imageSub.setVisibility(View.GONE);
                holder.name.setText("");
                holder.alvitraCount.setText("");
                holder.commentCount.setText("");
                holder.description.setText("");
                holder.dateCount.setText("");
                return;
            }
            // The badge shows for caption IDs above 1, so 0 and 1 both hide it.
            if (post.mCaptionID > 1) {
                Log.e("Alvitra", "WTF???");
                holder.imageSub.setVisibility(View.VISIBLE);
            } else {
                holder.imageSub.setVisibility(View.GONE);
            }

            String youtubeID;
            // A youtu.be link takes its last path segment, so a path ending /abc123 gives abc123.
            // Other URLs take the text after the last '=', so v=abc123 gives abc123.
            if (post.mImageURL.contains("youtu.be")) {
                String segs[] = post.mImageURL.split("/");
                youtubeID = segs[segs.length - 1];
            } else {
                String segs[] = post.mImageURL.split("=");
                youtubeID = segs[segs.length - 1];
            }

            final String finalYoutubeID = youtubeID;
            // Tries the sddefault thumbnail first; on any failure the listener loads hqdefault
            // once, with no further retry.
            mImageLoader.displayImage("https://img.youtube.com/vi/" + youtubeID + "/sddefault.jpg", holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mImageLoader.displayImage("https://img.youtube.com/vi/" + finalYoutubeID + "/hqdefault.jpg", holder.image);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // Captures the post bound now, so a recycled holder reports its current post on click.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.OnItemClicked(post);
                }
            });
            holder.name.setText(post.mAuthor.mUserName);
            holder.alvitraCount.setText("" + post.mLikeCount);

            holder.setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The empty-string prefix turns the count into text rather than letting setText treat
            // the int as a resource id.
            holder.commentCount.setText("" + post.mCommentCount);

            holder.description.setText(post.mContent);

            // The channel avatar is fetched from the app server by channel ID, using the app-wide
            // loader and its profileImageOptions display settings rather than mImageLoader.
            mApp.mImageLoader.displayImage(Alvitra.serverAddr + "image/channel?id=" + post.mChannelID, holder.profileImage, mApp.profileImageOptions);
            holder.dateCount.setText(post.getUploadDateFromNow());
        }
    }

    /**
     * Builds a sample Post with negative ID and channel, dated 25 hours ago: 1000 * 3600 * 25 =
     * 90,000,000 ms, within int range. Its type and image URL are not set here.
     */
    private Post post1() {
        Post post1 = new Post();
        post1.mID = -1;
        post1.mUploadDate = new Date();
        post1.mUploadDate.setTime(post1.mUploadDate.getTime() - 1000 * 3600 * 25);
        post1.mAuthor = new User("DramaLover");
        post1.mChannelID = -1;
        post1.mCaptionID = 5;

        post1.mCommentCount = 39;
        post1.mFavCount = 72;
        post1.mLikeCount = 265;
        post1.mContent = "KBC Fallen Angel Season 5 EP 3";
        return post1;
    }

    private Post post2() {
        Post post1 = new Post();
        post1.mID = -2;
        post1.mUploadDate = new Date();
        // Dated 45 hours ago: 1000L * 3600 * 45 = 162,000,000 ms. The L suffix makes the product a
        // long.
        post1.mUploadDate.setTime(post1.mUploadDate.getTime() - 1000L * 3600 * 45);
        post1.mAuthor = new User("K-POP Interviews");
        post1.mChannelID = -2;
        post1.mCaptionID = 5;

        post1.mCommentCount = 1129;
        post1.mFavCount = 141;
        post1.mLikeCount = 534;
        post1.mContent = "Exclusive interview with ATS!";
        return post1;
    }



    /**
     * Position 0 gets type 0 and all others type 1, though both types inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
