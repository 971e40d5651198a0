/*
 * Stand-in for Google Analytics' Tracker (Google Play services, not served on Maven Central).
 * It keeps the hits it is given in memory and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String name;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(hit);
        if (screenName != null) {
            recorded.put("screenName", screenName);
        }
        hits.add(recorded);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
