/*
 * Static helpers that the package's Robolectric tests share to set up the emulated phone and to
 * read back what the app did. Setters write into Robolectric shadows of the sensor manager,
 * ActivityManager and widget manager, or send a broadcast. Readers take from the application's
 * started-service queue, the stored settings and the placed widgets. battery and idle run the main
 * looper, so receivers have run by the time they return.
 */
package com.ralrirel.psl;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import com.ralrirel.psl.service.MainService;
import com.ralrirel.psl.service.utils.ServiceHelper;
import com.ralrirel.psl.ui.widget.MyWidget;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: the emulated phone's state, and what the app left behind. */
final class TestSupport {
    private TestSupport() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Reads through the app's own ServiceHelper.settingsReader, so tests see the same
        // preferences the app writes.
        return ServiceHelper.settingsReader(app());
    }

    static void addProximitySensor() {
        // Without this sensor the app finds no proximity sensor and shows its unsupported state.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
    }

    /** Robolectric lists no started service by itself: this is what ActivityManager reports. */
    static void setServiceRunning(boolean running) {
        // For false an empty list is still set, so it replaces an earlier running entry.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), MainService.class);
            services.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** The class of the next service that the app started, or null. */
    static String nextStartedService() {
        // Pops one intent from the queue on each call. Tests loop until it returns null to drain
        // the queue.
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The battery as the sticky ACTION_BATTERY_CHANGED reports it. */
    static void battery(int level, int status) {
        // Sent as an ordinary broadcast, so only receivers registered at this point hear it, once
        // the idle runs.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The home screen here inflates each update afresh, as a launcher does when it restarts. */
    static int placeWidget() {
        // Set before createWidget, so each update yields a freshly inflated view that shows only
        // the latest RemoteViews.
        shadowOf(AppWidgetManager.getInstance(app())).setAlwaysRecreateViewsDuringUpdate(true);
        return shadowOf(AppWidgetManager.getInstance(app())).createWidget(MyWidget.class, R.layout.widget);
    }

    /** The image view of a placed widget. */
    static ImageView widgetView(int widgetId) {
        // Looks up imageView1 in the widget's current view on every call, so it reflects the
        // latest update.
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId).findViewById(R.id.imageView1);
    }

    /** The drawable resource that a placed widget shows. */
    static int widgetImage(int widgetId) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so comparing it
        // with R.drawable.on or off shows which image is set.
        return shadowOf(widgetView(widgetId).getDrawable()).getCreatedFromResId();
    }
}
