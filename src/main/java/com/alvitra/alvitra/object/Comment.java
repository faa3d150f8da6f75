/*
 * Represents a comment by a User and uploads it to a post. Each instance gets a local id from a
 * static counter when it is built, and equality compares only that id. parseFromJson builds the
 * author and the text from one JSON object, and upload posts the text with the post id and reports
 * the result with request code 106.
 */
package com.alvitra.alvitra.object;

import androidx.annotation.Nullable;

import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
    /**
     * Incremented on every construction, so ids follow creation order within the process, starting
     * at 0.
     */
    public static int serial;
    public int mId;
    public String mContent;
    public User mAuthor;
    public boolean isStable=true;


    public Comment(User user, String comment) {
        mAuthor = user;
        mContent = comment;
        mId = serial++;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Ids alone decide equality; obj is cast, so it must be a Comment.
        return mId-((Comment)obj).mId ==0;
    }

    public static Comment parseFromJson(JSONObject object) throws JSONException {
        // Reads the author from the same JSON object that holds "text"; the new comment gets a
        // fresh local id, not one taken from the JSON.
        User user = User.parseFromJson(object);
        return new Comment(user,object.getString("text"));
    }


    public void upload(Post post, final OnRequestCompleteListener listener) {
        RequestParams params = new RequestParams();
        params.add("postid",""+post.mID);
        params.add("text",mContent);

        JsonHttpResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Marks the comment stable on any successful HTTP reply, even when ack is not
                    // 1; the listener receives this comment in every outcome.
                    isStable=true;
                    listener.onRequestComplete(response.getInt("ack") == 1,Comment.this,106);
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onRequestComplete(false,Comment.this,106);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listener.onRequestComplete(false,Comment.this,106);
            }

        };

        HttpRequestHelper.post("/post/addcomment", params, handler);
    }
}
