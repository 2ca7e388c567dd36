// Stand-in for Google Analytics: the per-process entry point that makes trackers. Nothing is sent
// anywhere; see Tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource is not read; every tracker starts empty.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
