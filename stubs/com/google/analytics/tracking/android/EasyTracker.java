/*
 * Stand-in for Google Analytics v2's EasyTracker, an analytics service that no registry serves.
 * It keeps the context and hands out one Tracker; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();
    private Context context;

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void activityStart(Activity activity) {
        setContext(activity);
    }

    public void activityStop(Activity activity) {
    }
}
