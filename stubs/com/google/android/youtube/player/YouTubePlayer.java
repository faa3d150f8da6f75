// Stand-in for the YouTube Android Player API's player (a renderer): it plays nothing, but its
// position advances with the system clock from where loadVideo starts it.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideo(String videoId);

    void loadVideo(String videoId, int timeMillis);

    void setShowFullscreenButton(boolean show);

    int getCurrentTimeMillis();

    void release();
}
