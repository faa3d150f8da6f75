// Stand-in for the YouTube Android Player API's player fragment (a platform android.app.Fragment
// around a renderer): it shows the loaded video's id, and its player's position is the start
// position plus the time that SystemClock.uptimeMillis has moved since loadVideo.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private final ClockPlayer player = new ClockPlayer();
    private TextView screen;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    /**
     * Reports success at once, on the calling thread, with wasRestored false and the key ignored;
     * the real fragment answers later and can report a failure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(0xFF000000);
        screen.setTextColor(0xFFFFFFFF);
        screen.setText(player.videoId);
        return screen;
    }

    private class ClockPlayer implements YouTubePlayer {
        String videoId;
        long startPosition;
        long startClock;
        boolean released;

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
            this.videoId = videoId;
            startPosition = timeMillis;
            startClock = SystemClock.uptimeMillis();
            if (screen != null) screen.setText(videoId);
        }

        /**
         * Does nothing here, unlike the real player, which shows or hides its fullscreen button.
         */
        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public int getCurrentTimeMillis() {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
            if (videoId == null) return 0;
            return (int) (startPosition + SystemClock.uptimeMillis() - startClock);
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
