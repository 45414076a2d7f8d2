/*
 * Launches MainActivity under Robolectric, checks its screen against the stored settings, the
 * proximity sensor and the service state, and then drives its controls. Tests set up the sensor,
 * the preferences and ActivityManager's running list before launch(), because the activity reads
 * them while it starts. Each control test clicks a view and idles. It then reads the result back
 * from the preferences, the started-service queue, the placed widget or the battery handling of a
 * created MainService. tearDown takes the activity down through pause, stop and destroy, and
 * destroys any service the test built.
 */
package com.ralrirel.psl;

import static com.ralrirel.psl.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrirel.psl.service.MainService;
import com.ralrirel.psl.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private ServiceController<MainService> service;

    /**
     * Keeps the controller for view lookups and for tearDown. Unlike idle, idleFor(2000) advances
     * the main looper's clock, so work posted with a delay of up to two seconds, such as entrance
     * animations, has run before any view is read.
     */
    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(2000);
        return controller.get();
    }

    @After
    public void tearDown() {
        // Runs the activity's teardown callbacks in lifecycle order before the service is
        // destroyed.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * Generic, so a caller can assign the result to a Spinner, CheckBox or FloatingActionButton
     * without a cast. A wrong type fails with ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }

    @Test
    public void startShowsTheDeviceTheStatusAndTheSavedSettings() {
        addProximitySensor();
        // levels and control store spinner positions, not percentages. Storing use_bat as false is
        // why the level spinner is expected to be disabled below.
        prefs().edit().putBoolean("use_bat", false).putInt("levels", 2).putInt("control", 1)
                .putBoolean("show_icon", false).putBoolean("auto_start", false).commit();
        launch();

        // Built from the Build fields, so the expected text matches whatever device Robolectric
        // emulates.
        assertEquals("Device " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " is supported", text(R.id.act_main_device_support_title));
        assertEquals("Protection is off", text(R.id.act_main_service_status));
        assertFalse(((CheckBox) view(R.id.act_main_use_battery_control_checkbox)).isChecked());
        Spinner levels = view(R.id.act_main_battery_percentage_spinner);
        assertEquals(2, levels.getSelectedItemPosition());
        assertFalse(levels.isEnabled());
        assertEquals(1, ((Spinner) view(R.id.act_main_battery_control_spinner)).getSelectedItemPosition());
        assertFalse(((CheckBox) view(R.id.act_main_show_icon_checkbox)).isChecked());
        assertFalse(((CheckBox) view(R.id.act_main_autostart_checkbox)).isChecked());
        // With a proximity sensor present, the main panel, the scroll view and the fab are all
        // shown.
        for (int id : new int[] {R.id.main_panel, R.id.scrollView, R.id.fab}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        // No Google Play services here: their error dialog shows instead of the banner.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutProximitySensorEveryControlIsDisabledAndTheTextsTurnRed() {
        // No sensor is added, so the activity takes its unsupported path.
        launch();
        assertEquals(Color.parseColor("#cc0000"), ((TextView) view(R.id.act_main_device_support_title)).getCurrentTextColor());
        assertEquals(Color.parseColor("#ff4444"), ((TextView) view(R.id.act_main_device_support_description)).getCurrentTextColor());
        assertTrue(text(R.id.act_main_device_support_title).endsWith("is not supported"));
        // Checks recursively: every descendant of the root layout must be disabled, not only its
        // direct children.
        assertAllDisabled(view(R.id.layout));
    }

    /**
     * Walks depth first. The failure message is the view's toString, so it names the first enabled
     * view found.
     */
    private static void assertAllDisabled(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            assertFalse(child.toString(), child.isEnabled());
            if (child instanceof ViewGroup) assertAllDisabled((ViewGroup) child);
        }
    }

    @Test
    public void fabStartsProtectionAndRedrawsTheWidget() {
        addProximitySensor();
        int widget = placeWidget();
        MainActivity activity = launch();
        FloatingActionButton fab = view(R.id.fab);

        // One click starts MainService, sets the status text, tints the fab, shows a message and
        // redraws the placed widget; the idle lets the posted parts of this run.
        fab.performClick();
        idle();
        assertEquals(MainService.class.getName(), nextStartedService());
        assertEquals("Protection is on", text(R.id.act_main_service_status));
        assertEquals(activity.getResources().getColor(R.color.fab_normalP), fab.getBackgroundTintList().getDefaultColor());
        // Found by scanning every text in the activity's decor view, so the message must appear
        // inside the activity's window rather than be read from ShadowToast as in the widget
        // tests.
        assertTrue(Views.texts(activity.getWindow().getDecorView()).contains("Screen lock started"));
        assertTrue(prefs().getBoolean("service_running", false));
        assertEquals(R.drawable.on, widgetImage(widget));
        assertTrue(widgetView(widget).hasOnClickListeners());
    }

    @Test
    public void settingsAreStoredAndTheControlReappliesTheService() {
        addProximitySensor();
        setServiceRunning(true);
        launch();
        // Launching with the service listed as running may start it again. This loop drains every
        // queued start, so the later assertion sees only the start caused by a spinner change.
        while (nextStartedService() != null) { }

        // Clicking the row layout, not the checkbox itself, toggles use_bat. Turning it off
        // disables both the level spinner and its title.
        view(R.id.act_main_use_battery_control_layout).performClick();
        idle();
        assertFalse(prefs().getBoolean("use_bat", true));
        assertFalse(view(R.id.act_main_battery_percentage_spinner).isEnabled());
        assertFalse(view(R.id.act_main_use_battary_title).isEnabled());
        ((Spinner) view(R.id.act_main_battery_percentage_spinner)).setSelection(3);
        ((Spinner) view(R.id.act_main_battery_control_spinner)).setSelection(1);
        // Selection listeners fire only when the looper runs. The changes are stored as positions
        // 3 and 1, and one of them re-applies the running service, which shows up as a new start
        // of MainService.
        idle();
        assertEquals(3, prefs().getInt("levels", 0));
        assertEquals(1, prefs().getInt("control", 0));
        assertEquals(MainService.class.getName(), nextStartedService());
        view(R.id.act_main_show_notifications_layout).performClick();
        idle();
        assertFalse(prefs().getBoolean("show_icon", true));
        // No idle is needed here: the preference is already written when the click returns.
        view(R.id.act_main_autostart_layout).performClick();
        assertFalse(prefs().getBoolean("auto_start", true));
    }

    @Test
    public void lowBatteryStopsTheServiceOnlyWhileDischarging() {
        addProximitySensor();
        setServiceRunning(true);
        prefs().edit().putInt("levels", 2).commit();   // a threshold of 15 %
        launch();
        // A real service is needed so that the battery handling can stop it and isStoppedBySelf
        // can be checked.
        service = Robolectric.buildService(MainService.class).create();

        // Level 10 is below the 15 % threshold, but the service keeps running while the phone
        // charges. The same level while discharging stops it.
        battery(10, BatteryManager.BATTERY_STATUS_CHARGING);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Stopped by the battery, with the user's choice still on: charging starts it again.
        setServiceRunning(false);
        // Drains earlier starts, so the next assertion sees only the start that charging causes.
        while (nextStartedService() != null) { }
        // ActivityManager now lists no running service, so charging at the same 10 % starts the
        // service again.
        battery(10, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(MainService.class.getName(), nextStartedService());
    }

    @Test
    public void aNewThresholdAppliesAtOnce() {
        addProximitySensor();
        setServiceRunning(true);
        launch();
        // No levels preference is stored in this test, so the threshold comes only from the
        // spinner selection below.
        service = Robolectric.buildService(MainService.class).create();
        ((Spinner) view(R.id.act_main_battery_percentage_spinner)).setSelection(2);   // 15 %
        // The idle lets the selection listener store and apply the new threshold before the
        // battery report arrives. A discharging 10 % then already falls below it.
        idle();
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void menuSharesRatesAndBackTwiceExits() {
        MainActivity activity = launch();
        // A bare MenuBuilder lets onCreateOptionsMenu run directly, so its items can be inspected
        // without an action bar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.share)) instanceof ShareActionProvider);

        // The rate item opens an ACTION_VIEW intent on the store page for this package.
        // getNextStartedActivity reads that intent without launching anything.
        shadowOf(activity).clickMenuItem(R.id.add_review);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralrirel.psl&reviewId=0", rate.getDataString());

        // The two presses come with no looper idle between them, so the second one falls within
        // whatever window the first opened and finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
