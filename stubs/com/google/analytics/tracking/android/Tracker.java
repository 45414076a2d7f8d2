/*
 * Stand-in for Google Analytics v2's Tracker, an analytics service that no registry serves.
 * Hits are dropped: no analytics service is reachable here.
 */
package com.google.analytics.tracking.android;

public class Tracker {
    public void sendView(String screenName) {
    }

    public void sendException(String description, boolean fatal) {
    }
}
