// Stand-in for the YouTube Android Player API's initialisation result.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR
}
