/*
 * Shows favourite posts as YouTube video thumbnails with a like count, and forwards taps on a
 * thumbnail to mListener. mApp, mListener and myCollections are public fields the caller must set
 * before the list is shown, since the image loader, click handling and data all come from them.
 * Each post's video ID is cut from its image URL and used to build the thumbnail address.
 */
package com.alvitra.alvitra.mypage;

import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FavoriteVideoRecyclerAdapter extends RecyclerView.Adapter {

    public Alvitra mApp;
    public AdapterListener mListener;

    public List<Post> myCollections;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        initItem((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder vh = null;

        // getItemViewType is not overridden, so it returns 0 and every item uses this layout.
        if(viewType == 0)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_home_2, parent, false);
            vh = new ItemViewHolder(v);
        }

        return vh;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public TextView name;
        public TextView alvitraCount;
        public ImageView image;
        public ImageView profileImage;
        ImageView imageSub;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageItem);
            imageSub = itemView.findViewById(R.id.imageSub);
            alvitraCount = itemView.findViewById(R.id.textLikeCount);
        }
    }

    private void initItem(ItemViewHolder holder, int position) {
        final Post post = myCollections.get(position);

        // Posts with a caption ID above 1 show imageSub and the rest hide it, which also resets a
        // recycled holder.
        if(post.mCaptionID > 1)
            holder.imageSub.setVisibility(View.VISIBLE);
        else
            holder.imageSub.setVisibility(View.GONE);


        String youtubeID = "";
        if(post.mImageURL.contains("youtu.be"))
        {

            String[] array = post.mImageURL.split("/");
            youtubeID = array[array.length-1];
        }
        else {
            String youtubeURL = post.mImageURL;
            String[] array = youtubeURL.split("=");
            youtubeID = array[array.length-1];
        }
        // The listener below may only capture an effectively final local, and youtubeID is
        // reassigned above.
        final String finalYoutubeID = youtubeID;
        mApp.mImageLoader.displayImage("https://img.youtube.com/vi/" + youtubeID + "/sddefault.jpg", holder.image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Fall back to the lower resolution thumbnail
                mApp.mImageLoader.displayImage("https://img.youtube.com/vi/" + finalYoutubeID + "/hqdefault.jpg", holder.image);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.OnItemClicked(post);
            }
        });

        // Concatenating with an empty string makes a String; setText with an int would be read as
        // a resource ID.
        holder.alvitraCount.setText(""+post.mLikeCount);

    }

    @Override
    public int getItemCount() {
        // Zero while myCollections is null, so the list shows empty instead of failing.
        int count = 0;
        if(myCollections != null)
            count = myCollections.size();

        return count;
    }

    public interface AdapterListener {
        void OnItemClicked(Post post);
    }
}
