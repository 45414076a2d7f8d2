/*
 * A Robolectric shadow for the framework's hidden PackageMonitor. Its register does nothing, so
 * the framework's ShareActionProvider can build the menu without touching Robolectric's package
 * manager.
 */
package com.ralrirel.psl;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager refuses the package-monitor callback that the framework's
 * ShareActionProvider registers (Main's and About's menus): no package changes here to watch.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class PackageMonitorShadow {
    /**
     * The empty body returns without registering anything, so the monitor never receives a package
     * event.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
