/*
 * Marks a point in a video that links to a post or a shopping item, parsed from a server response,
 * and getYoutubeID extracts the video id from url.
 */
package com.alvitra.alvitra.object;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLink {
  public String url;
  public String tag;
  public int time;
  public int endtime;

  public ShoppingItem item;
  public Post post;

  public boolean available = false;

  public VideoLink(String url, String tag, int time){
    this.url = url;
    this.tag = tag;
    this.time = time;
  }

  /**
   * Takes url from the embedded post's image URL and tag from "info". startTime is multiplied by
   * 1000, so 12 is stored as 12000. Returns null if any field is missing.
   */
  public static VideoLink parseJson(JSONObject response) {
    VideoLink videoLink = null;

    try {
      Post post = Post.parseJson(response.getJSONObject("post"));
      videoLink = new VideoLink(post.mImageURL, response.getString("info"), response.getInt("startTime")*1000);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return videoLink;
  }

  /**
   * The shopping-item variant sets an empty tag, keeps the item, and also scales endTime by 1000.
   * Links built by parseJson keep an endtime of 0.
   */
  public static VideoLink parseJson2(JSONObject response) {
    VideoLink videoLink = null;

    try {
      ShoppingItem item = new ShoppingItem(response);
      videoLink = new VideoLink(item.mImage, "", response.getInt("startTime")*1000);
      videoLink.endtime = response.getInt("endTime") * 1000;
      videoLink.item = item;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return videoLink;
  }

  public String getYoutubeID() {
    if(url.contains("youtu.be")) {
      String[] parts = url.split("/");
      return parts[parts.length-1];
    }
    String[] parts = url.split("=");
    return parts[parts.length-1];
  }
}
