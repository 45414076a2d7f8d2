/*
 * Creates MainService under Robolectric with a chosen control mode, checks when the service holds
 * its wake lock, and checks ServiceHelper's start and stop. create() stores the control preference
 * before building the service, because the service reads it on creation. The keyguard state is set
 * through Robolectric's shadows, and screen broadcasts are delivered with an idle. Each test
 * creates at most one service, so ShadowPowerManager's latest wake lock is that service's.
 * tearDown destroys whatever service the test left alive.
 */
package com.ralrirel.psl;

import static com.ralrirel.psl.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.hwangjr.rxbus.RxBus;
import com.ralrirel.psl.service.MainService;
import com.ralrirel.psl.service.StopServiceEvent;
import com.ralrirel.psl.service.utils.ServiceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private ServiceController<MainService> service;

    /**
     * Control 0 takes the lock only while the keyguard is locked. Control 1 holds it from creation
     * until the service is destroyed, as the tests below show.
     */
    private MainService create(int control) {
        prefs().edit().putInt("control", control).commit();
        service = Robolectric.buildService(MainService.class).create();
        return service.get();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    private static void setKeyguardLocked(boolean locked) {
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
    }

    private static PowerManager.WakeLock wakeLock() {
        return ShadowPowerManager.getLatestWakeLock();
    }

    private static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void whenTheScreenLocksTheWakeLockIsTakenAndUnlockingDropsIt() {
        MainService created = create(0);
        // The foreground notification is already posted by creation, before any broadcast arrives.
        Notification notification = shadowOf(created).getLastForegroundNotification();
        assertEquals("Works while the screen is locked", notification.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(wakeLock().isHeld());

        // Locking the keyguard first means the screen-off broadcast finds it locked and takes the
        // lock. USER_PRESENT then releases the lock.
        setKeyguardLocked(true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(wakeLock().isHeld());
        broadcast(Intent.ACTION_USER_PRESENT);
        assertFalse(wakeLock().isHeld());
    }

    @Test
    public void eventControlTakesTheLockAtOnceWhenAlreadyLocked() {
        // The keyguard is locked before creation, so control 0 takes the lock during create
        // without waiting for a broadcast.
        setKeyguardLocked(true);
        create(0);
        assertTrue(wakeLock().isHeld());
    }

    @Test
    public void alwaysControlHoldsTheLockUntilStopped() {
        MainService created = create(1);
        assertTrue(wakeLock().isHeld());
        // Under control 1, unlocking the keyguard does not release the lock.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(wakeLock().isHeld());

        // StopServiceEvent makes the service stop itself, but the lock is released only when the
        // controller destroys it. The field is then cleared, so tearDown does not destroy the
        // service a second time.
        RxBus.get().post(new StopServiceEvent());
        idle();
        assertTrue(shadowOf(created).isStoppedBySelf());
        service.destroy();
        service = null;
        assertFalse(wakeLock().isHeld());
    }

    @Test
    public void toggleServiceStartsOnlyWhenAskedAndStopsARunningOne() {
        // With no service listed, false starts nothing; true then queues a start of MainService.
        ServiceHelper.toggleService(app(), false);
        assertNull(nextStartedService());
        ServiceHelper.toggleService(app(), true);
        assertEquals(MainService.class.getName(), nextStartedService());

        // Once a created service is listed by ActivityManager, false stops it from inside and
        // queues no start, while true still starts it.
        MainService running = create(1);
        setServiceRunning(true);
        ServiceHelper.toggleService(app(), false);
        idle();
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertNull(nextStartedService());
        ServiceHelper.toggleService(app(), true);
        assertEquals(MainService.class.getName(), nextStartedService());
    }
}
