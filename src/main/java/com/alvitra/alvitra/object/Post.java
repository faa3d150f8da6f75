/*
 * Models a feed post and moves it between server JSON and the app. parseJson and parseJsonArray
 * build Post objects from JSON, while the request methods send form parameters through
 * HttpRequestHelper.post and handle replies in anonymous JsonResponseHandler callbacks. Each
 * callback reads an "ack" field, treats only the value 1 as success, and passes the parsed object
 * or list to the caller's listener with a request code. uploadPostLink and fetchComments write
 * into this same instance (mID, mComments) before notifying, and a shared static formatter parses
 * the upload timestamps that getUploadDateFromNow turns into an age label.
 */
package com.alvitra.alvitra.object;

import android.util.Log;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {

    /**
     * Callback for fetchRecommendedPosts, which passes a list of parsed posts, or null when the
     * server reports failure or the request fails.
     */
    public interface OnPostDataHandler {
        void OnPostData(List<Post> posts);
    }

    public interface OnUploadHandler {
        void OnUploadHandler(Post post);
    }

    public interface RequestResponseHandler {
        void OnRequestComplete(boolean success, int requesetCode);
    }

    /**
     * Server id of the post; starts at 0 from the constructor and is set by parseJson or by a
     * successful uploadPostLink.
     */
    public int mID;
    public String mImageURL;
    public int mLikeCount;
    public String mContent;
    public User mAuthor;
    public int mType;
    public boolean isLiked;

    /**
     * Shared by every parseJson call; the trailing Z is matched as a literal character, so the
     * zone comes only from the UTC setting below.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    static {
        // Without this the timestamp would be read in the device's default zone, and every age
        // from getUploadDateFromNow would shift by that offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public int mCommentCount;
    public int mCaptionID;
    public int mChannelID;
    public Date mUploadDate;
    /**
     * Stays null if parseJson fails before reaching the tag array; uploadPostLink iterates it and
     * so needs it non-null.
     */
    public List<String> mTags;
    public List<Comment> mComments;
    public boolean isFavorite;
    public int mFavCount;
    public ChatRoom mChatRoom;

    public Post() {
        mID = 0;
    }

    /**
     * Equality rests on mID alone, so posts with the same id match even when other fields differ,
     * and posts still at id 0 all match each other.
     */
    public boolean equals(Object object) {
        return ((Post)object).mID == mID;
    }

    /**
     * Unlike parseJson, this propagates a JSONException when an element is not an object; each
     * element is still parsed leniently.
     */
    public static ArrayList<Post> parseJsonArray(JSONArray postArray) throws JSONException {
        ArrayList<Post> posts = new ArrayList<>();
        for (int i = 0; i < postArray.length(); i++) {
            JSONObject post = postArray.getJSONObject(i);
            posts.add(parseJson(post));
        }
        return posts;
    }

    /**
     * Never throws: missing or malformed keys are logged and leave the affected fields at their
     * defaults.
     */
    public static Post parseJson(JSONObject object) {
        Post post = new Post();
        // Identity fields and the count, date and tag fields sit in separate try blocks, so a
        // missing key in one group does not stop the other group; within a group, the first
        // failure skips every later key.
        try {
            Log.i("Alvitra", object.toString());
            post.mID = object.getInt("postId");
            post.mImageURL = object.getString("mediaURL");
            post.mContent = object.getString("content");
            post.mAuthor = User.parseFromJson(object.getJSONObject("author"));
            post.mType = object.getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            post.mLikeCount = object.getInt("likeCount");
            post.mFavCount = object.getInt("favCount");
            post.mCommentCount = object.getInt("commentCount");
            post.mCaptionID = object.getInt("captionId");
            post.mChannelID = object.getInt("channelId");
            // A timestamp that doesn't match the pattern throws here and also skips the tag array,
            // leaving mTags null.
            post.mUploadDate = format.parse(object.getString("uploadDate"));
            JSONArray tagsArray = object.getJSONArray("tag");
            post.mTags = new ArrayList<>();
            for (int i = 0; i < tagsArray.length(); i++) {
                post.mTags.add(tagsArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return post;
    }

    /**
     * Sends content, media URL, type and comma-joined tags; on ack 1 the server id is copied into
     * mID before the listener runs, and every outcome is reported with code 107.
     */
    public void uploadPostLink(final OnRequestCompleteListener listener) {
        RequestParams params = new RequestParams();
        params.add("TextContent", mContent);
        params.add("MediaURL", mImageURL);
        params.add("Type", "" + mType);

        // Joins tags with a trailing comma, e.g. ["a", "b"] gives "a,b," which the trim below
        // turns into "a,b"; an empty list stays "".
        String tags = "";
        for (String tag : mTags) {
            tags += tag + ",";
        }

        // remove the last comma ","
        if (tags.length() > 0) {
            tags = tags.substring(0, tags.length()-1);
        }
        params.add("TAGS", tags);

        HttpRequestHelper.post("post/uploadLink", params, new JsonResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int ack = response.getInt("ack");

                    if (ack == 1) {
                        mID = response.getInt("postid");
                        listener.onRequestComplete(true, Post.this, 107);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached when ack is not 1 or when the response lacks ack or postid.
                listener.onRequestComplete(false, Post.this, 107);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                Log.i("Alvitra", "" + errorResponse);

                listener.onRequestComplete(false, Post.this, 107);
            }
        });
    }

    /**
     * Picks the feed endpoint from requestCode and hands the parsed posts, or null on any failure,
     * to the listener with that same requestCode, so one listener can tell the feeds apart.
     */
    public static void fetchPosts(final int requestCode, final OnRequestCompleteListener listener) {
        final RequestParams params = new RequestParams();

        String urlSuffix = "";

        // map the request code to the feed endpoint
        switch (requestCode) {
            case 1022: urlSuffix = "recommended"; break;
            case 1024: urlSuffix = "popular"; break;
            case 1023: urlSuffix = "discover"; break;
            case 1025: urlSuffix = "recent"; break;
        }


        // A code outside the four cases leaves urlSuffix empty, so the request goes to "post/"
        // itself.
        HttpRequestHelper.post("post/" + urlSuffix, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A missing posts array or a non-object element aborts the whole list and falls
                // through to the failure call below.
                try {
                    if (response.getInt("ack") == 1) {
                        ArrayList<Post> posts = new ArrayList<>();

                        JSONArray postArray = response.getJSONArray("posts");
                        for (int i = 0; i < postArray.length(); i++) {
                            JSONObject post = postArray.getJSONObject(i);
                            posts.add(parseJson(post));
                        }

                        listener.onRequestComplete(true, posts, requestCode);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onRequestComplete(false, null, requestCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);

                listener.onRequestComplete(false, null, requestCode);
            }
        });
    }

    /**
     * Fixed-endpoint variant of fetchPosts that reports through OnPostDataHandler instead of a
     * request code.
     */
    public static void fetchRecommendedPosts(final OnPostDataHandler listener) {
        final RequestParams params = new RequestParams();

        HttpRequestHelper.post("post/recommended", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ArrayList<Post> posts = new ArrayList<>();
                try {
                    // An ack other than 1 yields null, while a missing ack or a bad element is
                    // caught below and still delivers the list built so far, possibly empty.
                    if (response.getInt("ack") != 1) {
                        listener.OnPostData(null);
                        return;
                    }

                    JSONArray postArray = response.getJSONArray("posts");
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject post = postArray.getJSONObject(i);
                        posts.add(parseJson(post));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("Alvitra", "Success!");

                listener.OnPostData(posts);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                listener.OnPostData(null);
            }
        });
    }

    /**
     * Loads this post's comments into mComments and reports with code 103; mID must already be
     * set, since it is the only parameter sent.
     */
    public void fetchComments(final OnRequestCompleteListener listener) {

        RequestParams params = new RequestParams();
        params.add("postid", "" + mID);
        HttpRequestHelper.post("/post/getcomments", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(Alvitra.TAG, response.toString());
                try {
                    if (response.getInt("ack") != 1) {
                        listener.onRequestComplete(false, Post.this, 103);
                        return;
                    }

                    JSONArray commentArray = response.getJSONArray("comments");
                    // Replaced on each successful ack, so earlier comments are discarded; if
                    // parsing fails part way, mComments keeps the partial list while the listener
                    // is told false.
                    mComments = new ArrayList<>();
                    for (int i = 0; i < commentArray.length(); i++) {
                        JSONObject commentJSON = commentArray.getJSONObject(i);
                        Comment comment = Comment.parseFromJson(commentJSON);
                        mComments.add(comment);
                    }

                    listener.onRequestComplete(true, Post.this, 103);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onRequestComplete(false, Post.this, 103);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
                listener.onRequestComplete(false, Post.this, 103);
            }
        });
    }

    /**
     * Builds the label with whole-unit integer division, e.g. 150 seconds gives "2 min ago", 7200
     * gives "2 hours ago" and 3 days gives "3 days ago"; months count as 30 days.
     */
    public String getUploadDateFromNow() {
        // mUploadDate is null when parseJson could not read the timestamp; the id is logged and an
        // empty label returned.
        if (mUploadDate == null) {
            Log.e("Alvitra", "post id: " + mID);
            return "";
        }

        Date now = new Date();

        long diff = now.getTime() - mUploadDate.getTime();
        diff /= 1000;

        // in seconds
        long oneHour = 60*60;
        long oneDay = oneHour*24;
        long oneMonth = oneDay*30;

        String result;
        if (diff < oneHour) {
            result = diff/60 + " min ago";
        }
        else if (diff < oneDay) {
            result = ((diff/60)/60) + " hours ago";
        }
        else if (diff < oneMonth) {
            result = ((diff/60)/60/24) + " days ago";
        }
        else {
            result = ((diff/60)/60/24/30) + " months ago";
        }

        return result;
    }

    /**
     * Asks for items linked to this post in the given country and passes the parsed VideoLink
     * list, or null on any failure, to the handler with the caller's reqCode.
     */
    public void requestRelatedItems(String countryCode, final OnRequestCompleteListener handler, final int reqCode) {
        RequestParams params = new RequestParams();
        params.put("postid", mID);
        params.put("countrycode", countryCode);
        HttpRequestHelper.post("item/posttoitem", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int ack = response.getInt("ack");

                    if (ack == 1) {
                        ArrayList<VideoLink> links = new ArrayList<>();
                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            VideoLink videoLink = VideoLink.parseJson2(array.getJSONObject(i));
                            links.add(videoLink);
                        }

                        handler.onRequestComplete(true, links, reqCode);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.onRequestComplete(false, null, reqCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.onRequestComplete(false, null, reqCode);
            }
        });
    }
}
