/*
 * Stand-in for Fabric, the crash-reporting service's SDK, which no registry serves. It only
 * remembers that the application started it with its kits; no report is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static boolean initialized;

    /**
     * Only records kits given; real Fabric starts them.
     */
    public static void with(Context context, Crashlytics... kits) {
        initialized = kits.length > 0;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
