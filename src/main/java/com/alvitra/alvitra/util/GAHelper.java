/*
 * Two static helpers that send screen views and events through the tracker
 * Alvitra.getDefaultTracker creates on first use.
 */
package com.alvitra.alvitra.util;

import com.alvitra.alvitra.Alvitra;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events through the app's tracker.
 */
public class GAHelper {

    /**
     * The screen name and title are set on the tracker itself, so they stay on it for the hits
     * sent after this screen view.
     */
    public static void initPage(Alvitra app, String screen, String label) {
        Tracker tracker = app.getDefaultTracker();
        tracker.setScreenName(screen);
        tracker.setTitle(label);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * One event hit built from the given category, action, label and numeric value.
     */
    public static void event(Alvitra app, String category, String action, String label, long value) {
        app.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
