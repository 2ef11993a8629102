/*
 * Stand-in for Google Analytics' Tracker: it keeps the hits that it is sent, for a test to
 * read, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    /**
     * Keeps the map in a list that getSentHits hands out as it is; Google Analytics' Tracker
     * instead queues each hit for the service and has no such getter.
     */
    public void send(Map<String, String> params) {
        hits.add(params);
    }

    public List<Map<String, String>> getSentHits() {
        return hits;
    }
}
