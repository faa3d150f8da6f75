/*
 * Holds one user's profile along with their like and favourite state, and performs the
 * user-related server calls. Every request goes through HttpRequestHelper.post with a
 * JsonResponseHandler. A request succeeds when the response's "ack" is 1, or any value above 0 for
 * the follower counts, and the outcome goes asynchronously to an OnRequestCompleteListener with a
 * fixed request code for each call. Like and favourite toggles change mLikeMap, mFavMap and
 * mFavPosts only after the server confirms them, and parseFromJson rebuilds those maps from the
 * post lists in a login response. Both static login methods pass their responses to
 * handleLoginResponse, which turns the "user" object into a User.
 */
package com.alvitra.alvitra.object;

import android.util.Log;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable{

    public String mUserName;
    public String mUserRealName;
    public Date mUserBirthDate;
    public String mUserAddress;
    public String mUserPhoneNumber;
    public String mUserEmail;
    public ArrayList<Post> mUserPosts;
    public ArrayList<Post> mLikedPosts;
    /**
     * Starts as an empty list rather than null, so toggleRequest can add to it even when the login
     * data had no favposts.
     */
    public ArrayList<Post> mFavPosts = new ArrayList<>();
    /**
     * Keyed by post id, and every stored value is true: a present key means the post is liked, and
     * an unlike removes the key instead of storing false.
     */
    public HashMap<Integer, Boolean> mLikeMap;
    /**
     * Uses the same scheme as mLikeMap for favourites, and toggleRequest and parseFromJson keep it
     * in step with mFavPosts.
     */
    public HashMap<Integer, Boolean> mFavMap;
    public String mTags;

    public int nPosts;
    /**
     * -1 means the count has not been fetched yet; isFollowerCountAvailable fills both counts from
     * one response.
     */
    public int nFollowees = -1;
    public int nFollowers = -1;

    public int mUserIdInternal;

    public User(String name)
    {
        mUserName = name;
        mLikeMap = new HashMap<>();
        mFavMap = new HashMap<>();
    }

    public List<User> followers;
    public List<User> followees;

    /**
     * Returns true only when the counts are already loaded (nFollowers is 0 or more). Otherwise it
     * starts a fetch, returns false, and tells the listener later with code 1041. Because
     * nFollowers starts at -1, the first call always fetches.
     */
    public boolean isFollowerCountAvailable(final OnRequestCompleteListener listener)
    {
        if(nFollowers < 0)
        {
            HttpRequestHelper.post("/users/count", new RequestParams(), new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Any positive ack counts as success here, while the other calls in this
                        // class need exactly 1.
                        if(response.getInt("ack") > 0)
                        {
                            nFollowees = response.getInt("followeeCount");
                            nFollowers = response.getInt("followerCount");
                            listener.onRequestComplete(true, this, 1041);
                            return;
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Reached on an ack of 0 or less or on a JSONException, so the listener hears
                    // back once in every case.
                    listener.onRequestComplete(false, this, 1041);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    listener.onRequestComplete(false, this, 1041);
                }
            });
        }

        else
        {
            return true;
        }
        return false;
    }

    /**
     * Shared by requestLike and requestFav. It posts postid, plus 1 or 0 under the command's name,
     * to /post/<command>, and on ack 1 mirrors the change locally. For example, liking post 7
     * sends postid=7 and like=1 to /post/like, then puts 7 into mLikeMap. The handler gets the
     * post and reqCode back whether the call succeeds or fails.
     */
    private void toggleRequest(final Post mPost, final String command, final boolean toggle, final OnRequestCompleteListener handler, final int reqCode)
    {
        RequestParams param = new RequestParams();
        param.add("postid", String.valueOf(mPost.mID));
        Log.i(Alvitra.TAG, "postid : "+mPost.mID);
        param.add(command, String.valueOf(toggle ? 1 : 0));

        HttpRequestHelper.post("/post/" + command, param, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Local state changes only after the server acknowledges, so a failed toggle
                    // leaves the maps as they were.
                    if(response.getInt("ack") == 1)
                    {
                        if(toggle)
                        {
                            if(command.contentEquals("like"))
                            {
                                mLikeMap.put(mPost.mID, true);
                            }
                            else if(command.contentEquals("fav"))
                            {
                                mFavMap.put(mPost.mID, true);
                                // Favourites update the list and the map together; likes update
                                // only mLikeMap, so mLikedPosts is not touched here.
                                mFavPosts.add(mPost);
                            }
                        }
                        else
                        {
                            if(command.contentEquals("like"))
                            {
                                mLikeMap.remove(mPost.mID);
                            }
                            else if(command.contentEquals("fav"))
                            {
                                mFavMap.remove(mPost.mID);
                                mFavPosts.remove(mPost);
                            }
                        }
                        handler.onRequestComplete(true, mPost, reqCode);
                        return;
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                handler.onRequestComplete(false, mPost, reqCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                handler.onRequestComplete(false, mPost, reqCode);
            }
        });
    }

    /**
     * A toggle of true likes the post and false unlikes it; the handler is called with code 100.
     */
    public void requestLike(final Post mPost, final boolean toggle, final OnRequestCompleteListener handler)
    {
        toggleRequest(mPost, "like", toggle, handler, 100);
    }

    /**
     * Works like requestLike but for favourites, and completes with code 101.
     */
    public void requestFav(final Post mPost, final boolean toggle, final OnRequestCompleteListener handler)
    {
        toggleRequest(mPost, "fav", toggle, handler, 101);
    }

    /**
     * Sends space-separated search words comma-separated, so "red shoes" becomes tags=red,shoes.
     * On success the listener receives the parsed post list itself, with code 1021.
     */
    public void requestSearch(final String tag, final OnRequestCompleteListener listener)
    {
        RequestParams param = new RequestParams();
        param.put("tags", tag.replace(' ', ','));

        HttpRequestHelper.post("/post/search", param, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i(Alvitra.TAG, response.toString());
                    if (response.getInt("ack") == 1)
                    {
                        ArrayList<Post> res = Post.parseJsonArray(response.getJSONArray("posts"));

                        Log.i(Alvitra.TAG, "my posts!");
                        listener.onRequestComplete(true, res, 1021);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onRequestComplete(false, this, 1021);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                listener.onRequestComplete(false, this, 1021);
            }
        });
    }

    /**
     * Stores the fetched posts in mUserPosts and only signals the listener (code 1042), so callers
     * read the list from that field afterwards.
     */
    public void requestMyPosts(final OnRequestCompleteListener listener)
    {
        HttpRequestHelper.post("/users/myposts", new RequestParams(), new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i(Alvitra.TAG, response.toString());
                    if(response.getInt("ack") == 1)
                    {
                        mUserPosts = Post.parseJsonArray(response.getJSONArray("posts"));

                        listener.onRequestComplete(true, this, 1042);
                        return;
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                listener.onRequestComplete(false, this, 1042);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                listener.onRequestComplete(false, this, 1042);
            }
        });
    }

    /**
     * username and userid are required and throw JSONException when absent. Email and phone are
     * each read in their own try block, so a missing one leaves that field null without stopping
     * the parse. tags, favposts and likedposts are read only when present, and mLikedPosts stays
     * null when likedposts is absent.
     */
    public static User parseFromJson(JSONObject obj) throws JSONException
    {
        User user = new User(obj.getString("username"));

        user.mUserIdInternal = obj.getInt("userid");
        try{ user.mUserEmail = obj.getString("MailAddr");}catch(Exception e){e.printStackTrace();}
        try{user.mUserPhoneNumber = obj.getString("phonenumber");}catch(Exception e){e.printStackTrace();}

        if(obj.has("tags"))
        {
            user.mTags = obj.getString("tags");
        }

        if(obj.has("favposts")) {
            user.mFavPosts = Post.parseJsonArray(obj.getJSONArray("favposts"));

            // Rebuilds the id lookup from the list, so mFavMap and mFavPosts describe the same
            // posts.
            for (int i = 0; i < user.mFavPosts.size(); i++)
            {
                user.mFavMap.put(user.mFavPosts.get(i).mID, true);
                Log.i(Alvitra.TAG, ":"+user.mFavPosts.get(i).mID);
            }
        }
        if(obj.has("likedposts")) {
            user.mLikedPosts = Post.parseJsonArray(obj.getJSONArray("likedposts"));

            for (int i = 0; i < user.mLikedPosts.size(); i++)
            {
                user.mLikeMap.put(user.mLikedPosts.get(i).mID, true);
                Log.i(Alvitra.TAG, ":"+user.mLikedPosts.get(i).mID);
            }
        }

        return user;
    }


    /**
     * Sends an access token to users/start_fb. The response is handled the same way as a mail
     * login, and a transport failure reports false with null under code 990.
     */
    public static void requestFBLogin(String token, final OnRequestCompleteListener handle)
    {
        RequestParams param = new RequestParams();
        param.put("access_token", token);

        HttpRequestHelper.post("users/start_fb", param, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                handleLoginResponse(response, handle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                handle.onRequestComplete(false, null, 990);
            }
        });
    }

    /**
     * Sends the mail address and password and shares handleLoginResponse with requestFBLogin, so
     * both logins deliver results the same way.
     */
    public static void requestLogin(String mail, String password, final OnRequestCompleteListener handle)
    {
        RequestParams param = new RequestParams();
        param.put("mailAddr", mail);
        param.put("password", password);

        HttpRequestHelper.post("auth/login", param, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                handleLoginResponse(response, handle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                handle.onRequestComplete(false, null, 990);
            }
        });
    }

    /**
     * On ack 1 the listener gets the parsed User. On any other ack it gets that ack value boxed as
     * an Integer, and only a JSON error yields null. Every outcome uses code 990.
     */
    private static void handleLoginResponse(JSONObject response, OnRequestCompleteListener handle)
    {
        try {
            if (response.getInt("ack") == 1)
            {
                handle.onRequestComplete(true, parseFromJson(response.getJSONObject("user")), 990);
                return;
            }
            handle.onRequestComplete(false, response.getInt("ack"), 990);

            return;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        handle.onRequestComplete(false, null, 990);
    }
}
