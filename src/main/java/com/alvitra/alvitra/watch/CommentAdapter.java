/*
 * Shows a list of Comment objects as RecyclerView rows inflated from component_comment, filling
 * each row with the comment text, the author's user name and the author's profile image.
 * setComments replaces the list and asks for a full rebind. getItemCount reports 0 while no list
 * is set, so onBindViewHolder reads mComments only after setComments has given it a list.
 */
package com.alvitra.alvitra.watch;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Comment;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Holds the reference passed to setComments, so later edits to that list reach the screen only
     * after another notify call.
     */
    List<Comment> mComments = null;
    Alvitra mApp = null;

    public CommentAdapter(Alvitra app) {
        mApp = app;
    }

    public void setComments(List<Comment> comments) {
        mComments = comments;
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView mContentText = null;
        TextView mNameText = null;
        ImageView mProfileImage = null;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            mProfileImage = itemView.findViewById(R.id.profileImageView);
            mNameText = itemView.findViewById(R.id.textName);
            mContentText = itemView.findViewById(R.id.textComment);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Comment comment = mComments.get(position);
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder instances.
        CommentViewHolder commentHolder = (CommentViewHolder)holder;
        commentHolder.mContentText.setText(comment.mContent);
        commentHolder.mNameText.setText(comment.mAuthor.mUserName);
        // The image address is serverAddr followed by image/profile?id= and the internal id, so an
        // id of 42 ends in image/profile?id=42.
        mApp.mImageLoader.displayImage(Alvitra.serverAddr + "image/profile?id=" + comment.mAuthor.mUserIdInternal, commentHolder.mProfileImage, mApp.profileImageOptions);

        // Comments that are not yet stable are shown faded
        if (!comment.isStable) {
            commentHolder.mContentText.setTextColor(Color.parseColor("#a9888888"));
            commentHolder.mNameText.setTextColor(Color.parseColor("#a9888888"));
        } else {
            commentHolder.mContentText.setTextColor(Color.parseColor("#000000"));
            commentHolder.mNameText.setTextColor(Color.DKGRAY);
        }
    }

    @Override
    public int getItemCount() {
        // The list is null until setComments is first called.
        if (mComments == null) {
            return 0;
        } else {
            return mComments.size();
        }
    }
}
