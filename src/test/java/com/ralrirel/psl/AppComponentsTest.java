/*
 * Drives the home-screen widget, the quick-settings tile, the boot broadcast and the application
 * object through Robolectric, and checks what each one starts and shows. Each test first sets up
 * the emulated phone with TestSupport: a placed widget, ActivityManager's running list or stored
 * preferences. It then acts through the component's own entry point and runs the main looper so
 * that posted work has landed. Last, it reads back the started-service queue, the latest toast and
 * the widget's drawable. A test that builds MainService keeps its controller in the shared field,
 * so tearDown destroys it even after a failed assertion.
 */
package com.ralrirel.psl;

import static com.ralrirel.psl.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.service.quicksettings.Tile;

import com.hwangjr.rxbus.RxBus;
import com.ralrirel.psl.service.MainService;
import com.ralrirel.psl.service.ServiceStatusEvent;
import com.ralrirel.psl.service.ToggleTileService;
import com.ralrirel.psl.ui.widget.MyWidget;

import io.fabric.sdk.android.Fabric;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The widget, the quick-settings tile, the boot receiver and the application. */
@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest {
    /**
     * Set only by tests that create MainService, and destroyed by tearDown. A test that destroys
     * the service itself sets this back to null, so the service is not destroyed twice.
     */
    private ServiceController<MainService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /**
     * Delivers the ActionReceiverWidget intent straight to a new MyWidget, as a tap would. It then
     * idles, so the service start or stop, the toast and the redraw have all run before the caller
     * asserts.
     */
    private static void tapWidget() {
        new MyWidget().onReceive(app(), new Intent(app(), MyWidget.class).setAction("ActionReceiverWidget"));
        idle();
    }

    @Test
    public void widgetTapStartsAStoppedService() {
        int widget = placeWidget();
        assertEquals(R.drawable.off, widgetImage(widget));
        tapWidget();
        assertEquals(MainService.class.getName(), nextStartedService());
        assertEquals("Screen lock started", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.on, widgetImage(widget));
        assertTrue(widgetView(widget).hasOnClickListeners());
    }

    @Test
    public void otherWidgetBroadcastsShowTheRunningService() {
        // With ActivityManager listing the service, a broadcast other than the tap action still
        // redraws the widget as on and keeps its click listener.
        setServiceRunning(true);
        int widget = placeWidget();
        new MyWidget().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(R.drawable.on, widgetImage(widget));
        assertTrue(widgetView(widget).hasOnClickListeners());
    }

    @Test
    public void widgetShowsARunningServiceAndATapStopsIt() {
        setServiceRunning(true);
        // A tap on a running service stops it from inside, so a real instance must exist for
        // isStoppedBySelf to be checked. No new start is queued.
        service = Robolectric.buildService(MainService.class).create();
        int widget = placeWidget();
        assertEquals(R.drawable.on, widgetImage(widget));
        tapWidget();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(nextStartedService());
        assertEquals("Screen lock stopped", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.off, widgetImage(widget));
    }

    @Test
    public void tileClickStartsTheServiceAndFollowsItsStatus() {
        ToggleTileService tileService = Robolectric.buildService(ToggleTileService.class).create().get();
        Tile tile = tileService.getQsTile();
        tileService.onStartListening();
        assertEquals("Enable screen lock", tile.getLabel().toString());
        // The click stores service_running=true and starts MainService. The label changes only
        // once a created service reports its status, as the following lines show.
        tileService.onClick();
        assertTrue(prefs().getBoolean("service_running", false));
        assertEquals(MainService.class.getName(), nextStartedService());

        // Creating and then destroying the service is what flips the label, and each flip needs an
        // idle, so the status reaches the tile through posted work.
        service = Robolectric.buildService(MainService.class).create();
        idle();
        assertEquals("Disable screen lock", tile.getLabel().toString());
        service.destroy();
        service = null;
        idle();
        assertEquals("Enable screen lock", tile.getLabel().toString());

        try {
            tileService.onDestroy();
        } catch (ClassCastException robolectricGap) {
            // Robolectric's Service.onDestroy takes a TileService's shadow for a ShadowService; the tile's own part ran.
        }
        // After onDestroy the tile no longer listens: a status event of true leaves the label at
        // Enable.
        RxBus.get().post(new ServiceStatusEvent(true));
        idle();
        assertEquals("Enable screen lock", tile.getLabel().toString());
    }

    @Test
    public void bootStartsTheServiceUnlessAutostartIsOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(MainService.class.getName(), nextStartedService());

        // With auto_start false, the same boot broadcast starts nothing; with no stored value,
        // boot starts the service.
        prefs().edit().putBoolean("auto_start", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(nextStartedService());
    }

    @Test
    public void applicationStartsCrashReporting() {
        // Robolectric builds the manifest's application class. Its start-up must have passed
        // Fabric at least one kit, since that is the only case in which this Fabric reports
        // initialized.
        assertTrue(app() instanceof PSLApplication);
        assertTrue(Fabric.isInitialized());
    }
}
