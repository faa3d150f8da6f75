/*
 * Holds a parsed SRT subtitle track fetched from the server and looks up the text to show at a
 * playback time. getInstance posts a caption id, builds a Caption from the JSON reply and passes
 * it to the listener; the constructor parses the "caption" string with SRTReader. getCaption keeps
 * an iterator, a current caption and the last time across calls, so repeated calls with rising
 * times scan the track only once. CaptionUpdaterThread polls a YouTube player every 500 ms and
 * pushes the current text to a CaptionEventListener.
 */
package com.alvitra.alvitra.object;

import com.google.android.youtube.player.YouTubePlayer;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.fredy.jsrt.api.SRT;
import org.fredy.jsrt.api.SRTInfo;
import org.fredy.jsrt.api.SRTReader;
import org.json.JSONException;
import org.json.JSONObject;

public class Caption {
    SRTInfo mSRT;
    SRT currentCaption = null;
    /**
     * Shared cursor state for getCaption: the iterator and currentCaption advance together, and
     * both are rebuilt when time moves backwards.
     */
    Iterator<SRT> srtIterator;

    public interface CaptionEventListener{
        void OnCaptionUpdate(String caption);
    }
    long prevTime;
    long lastCaptionEndTime,lastCaptionStartTime;

    public Caption(JSONObject jsonObject) {
        // Parses a zero timestamp in the default time zone; getCaption uses its millisecond value
        // as the base for caption Date times, for example -7,200,000 in a UTC+2 zone.
        SimpleDateFormat sdf =  new SimpleDateFormat("HH:mm:ss,SSS");
        Date date = null;
        try {
            date = sdf.parse("00:00:00,000");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        captionTimeOffset = date.getTime();
        parseJson(jsonObject);
    }

    long captionTimeOffset;

    public String getCaption(long timems) {
        String answer = "";
        // The first call, or a seek backwards to a time below the previous call's, restarts from
        // the track's first caption; the track needs at least one entry here.
        if(srtIterator==null||timems<prevTime){
            srtIterator = mSRT.iterator();
            currentCaption = srtIterator.next();
        }
        prevTime = timems;
        // Skips captions that have already ended, but stops at the last caption even if that one
        // has ended too.
        while (currentCaption.endTime.getTime()<timems+captionTimeOffset&&srtIterator.hasNext())
            currentCaption = srtIterator.next();
        // Text shows only from 250 ms after a caption's start until its end: for a caption at
        // 10,000 to 12,000 ms, times 10,100 and 12,100 return "" while 10,300 returns its text.
        if((timems-250<currentCaption.startTime.getTime()-captionTimeOffset) || (timems>currentCaption.endTime.getTime()-captionTimeOffset))
            return "";

        Iterator<String> srtCaptionIterator = currentCaption.text.iterator();
        while (srtCaptionIterator.hasNext()) {
            // Strips markup tags such as <i> and ends every line with a newline, so a two-line
            // caption yields "a\nb\n".
            String cap = srtCaptionIterator.next().replaceAll("<[^>]*>", "");
            answer += cap + "\n";
        }

        return answer;
    }

    public static void getInstance(int captionID,final String videoLink,final OnRequestCompleteListener listener){
        // Ids below 1 return at once, and the listener is never called.
        if(captionID<1)
            return;
        RequestParams params = new RequestParams();
        params.put("captionId",captionID);
        JsonHttpResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only ack 1 counts as success; any other ack or a JSON error reports failure
                    // with request code 105.
                    if(response.getInt("ack")==1){
                        Caption caption = new Caption(response);
                        listener.onRequestComplete(true,caption,105);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onRequestComplete(false,null,105);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listener.onRequestComplete(false,null,105);
            }
        };

        HttpRequestHelper.post("post/getcaption", params, handler);
    }

    private void parseJson(JSONObject jsonObject) {
        try {
            mSRT = SRTReader.read( jsonObject.getString("caption"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * An inner class, so each thread reads and advances the enclosing Caption's cursor; the
     * listener is called on this thread, not on the thread that started it.
     */
    public class CaptionUpdaterThread extends Thread {
        YouTubePlayer mYoutubePlayer;
        CaptionEventListener mListener;
        public CaptionUpdaterThread(YouTubePlayer youTubePlayer, CaptionEventListener listener) {
            mYoutubePlayer = youTubePlayer;
            mListener = listener;
        }

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()){
                long timems = mYoutubePlayer.getCurrentTimeMillis();
                mListener.OnCaptionUpdate(getCaption(timems));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Catching the interrupt clears it; setting it again ends the loop.
                    interrupt();
                }
            }
        }

        public void kill() {
            interrupt();
        }
    }

}
