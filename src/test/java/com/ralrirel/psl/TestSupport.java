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
        return ServiceHelper.settingsReader(app());
    }

    static void addProximitySensor() {
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
    }

    /** Robolectric lists no started service by itself: this is what ActivityManager reports. */
    static void setServiceRunning(boolean running) {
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
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(app())).createWidget(MyWidget.class, R.layout.widget);
    }

    /** The drawable resource that a placed widget shows. */
    static int widgetImage(int widgetId) {
        ImageView image = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId)
                .findViewById(R.id.imageView1);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
