/*
 * Runs the Main and About activities under Robolectric. For Main it checks the sensor check, the
 * ad area, the service switch, the battery threshold and the menu; for About it checks the version
 * text and the menu. Each test sets up its own activity and, on success, tears it down at the end
 * through pause, stop and destroy. Shared state comes from TestSupport: the proximity sensor,
 * ActivityManager's running list, the stored preferences and the placed widget.
 */
package com.ralrirel.psl;

import static com.ralrirel.psl.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.ralrirel.psl.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

/** Main and About, the screens of an older version. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Test
    public void mainShowsTheFallbackBannerStartsTheServiceAndOpensAbout() {
        addProximitySensor();
        int widget = placeWidget();
        // setup runs create, start and resume, and the idle then runs whatever those callbacks
        // posted before the screen is read.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        Main main = controller.get();
        assertTrue(((TextView) main.findViewById(R.id.textView3)).getText().toString().endsWith("is supported"));
        // The ad table's last child must be an ImageView, the fallback banner shown in place of an
        // ad.
        TableLayout adTable = main.findViewById(R.id.ad_table);
        assertTrue(adTable.getChildAt(adTable.getChildCount() - 1) instanceof ImageView);

        // A single click checks the switch, stores service_running, starts MainService and redraws
        // the widget as on, all without an idle.
        main.findViewById(R.id.cbServiceRunning).performClick();
        assertTrue(((Switch) main.findViewById(R.id.cbServiceRunning)).isChecked());
        assertTrue(prefs().getBoolean("service_running", false));
        assertEquals(MainService.class.getName(), nextStartedService());
        assertEquals(R.drawable.on, widgetImage(widget));
        assertTrue(widgetView(widget).hasOnClickListeners());

        shadowOf(main).clickMenuItem(R.id.about);
        assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void mainStopsTheServiceBelowTheSavedThresholdAndChargingRestartsIt() {
        addProximitySensor();
        setServiceRunning(true);
        prefs().edit().putInt("levels", 2).commit();   // a threshold of 15 %
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // 10 % while discharging is below the 15 % threshold, so Main stops the created service.
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        setServiceRunning(false);
        // Drains earlier starts, so the next assertion sees only the start that charging causes.
        while (nextStartedService() != null) { }
        battery(10, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(MainService.class.getName(), nextStartedService());
        // Destroyed by hand, because this class has no tearDown and the controllers are local.
        service.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void mainStartsWhereTheActionBarHasNoTitleView() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        // The theme must be set before setup inflates the views. Main must still start and fill
        // its device text with this theme.
        controller.get().setTheme(android.R.style.Theme_Material_Light);
        controller.setup();
        assertTrue(((TextView) controller.get().findViewById(R.id.textView3)).getText().toString().startsWith("Device"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aboutShowsTheVersionHidesItsOwnEntryAndUpClosesIt() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.TextView02)).getText().toString());
        Menu menu = new MenuBuilder(about);
        about.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.about).isVisible());
        assertTrue(menu.findItem(R.id.share).isVisible());

        // android.R.id.home is the id of the Up button, and selecting it finishes About.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
