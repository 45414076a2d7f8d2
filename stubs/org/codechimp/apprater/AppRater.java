/*
 * Stand-in for org.codechimp's AppRater, which no registry serves. It hands on to the served
 * hotchemi android-rate library: each launch is counted, and the rate dialog shows once its
 * conditions are met.
 */
package org.codechimp.apprater;

import android.app.Activity;

import hotchemi.android.rate.AppRate;

public class AppRater {
    public static void app_launched(Activity activity) {
        AppRate.with(activity).monitor();
        AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
