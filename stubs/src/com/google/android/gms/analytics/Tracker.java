// Stand-in for Google Analytics: a tracker. Hits are kept in memory (with the current screen name
// added under "screenName") instead of being sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;
    private boolean autoActivityReports;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void enableAutoActivityReports() {
        autoActivityReports = true;
    }

    public synchronized boolean isAutoActivityReports() {
        return autoActivityReports;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) copy.put("screenName", screenName);
        hits.add(copy);
    }

    /**
     * A copy of the hits sent so far, oldest first, for tests to read.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
