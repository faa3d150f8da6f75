// Stand-in for Google Analytics' tracker: hits are logged with the screen and client they carry,
// and nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setClientId(String clientId) {
        fields.put("&cid", clientId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void setTitle(String title) {
        fields.put("&dt", title);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.i("Tracker", "hit " + all);
    }
}
