/*
 * Keeps a proximity wake lock, which lets the proximity sensor switch the screen off, either held
 * for the whole life of the service or only while the keyguard is locked, as chosen by the
 * "control" setting. In event mode, two broadcast receivers drive togglePSLWakeLock: screen-off
 * acquires the lock once the lock screen is up, and user-present releases it. The service
 * announces its start and stop as ServiceStatusEvent on RxBus, and it stops itself when a
 * StopServiceEvent arrives. When the service runs in the foreground, each real change of the
 * lock's state also updates the notification text.
 */
package com.ralrirel.psl.service

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.util.Log
import android.util.Pair

import com.ralrirel.psl.R
import com.ralrirel.psl.service.utils.ServiceHelper
import com.ralrirel.psl.service.utils.isScreenLocked
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe

class MainService : Service() {
    /**
     * Holds the notification id and the notification from ServiceHelper.startForeground. It stays
     * null when ongoing is false, which also skips the foreground calls in onCreate and
     * stopService.
     */
    private var pair: Pair<Int, Notification>? = null
    private var keyGuardManager: KeyguardManager? = null
    /**
     * Guards against registering the two receivers twice, and against unregistering them when they
     * are not registered, which Android rejects with an IllegalArgumentException.
     */
    private var receiversRegistered = false
    /**
     * True when the service shows a notification; it gates every notification update and the
     * foreground stop in onDestroy.
     */
    private var ongoing = false
    private lateinit var screenOffReceiver: ScreenOffReceiver
    private lateinit var userPresentReceiver: UserPresentReceiver
    /**
     * True for control index 0, where the wake lock follows screen-off and user-present broadcasts
     * instead of being held from start to stop.
     */
    private var isEventControlled = false
    private var pslWakeLock: PowerManager.WakeLock? = null
    /**
     * While true, screen-off broadcasts are ignored; onCreate resets it to false.
     */
    private var sendingToSleep = false
    /**
     * Label of the chosen control entry, appended to the detail text of every notification.
     */
    private var controlText = ""
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        // On API 26 and above, ongoing is always true; below that, the "show_icon" setting decides
        // and defaults to true.
        ongoing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) true else if (ServiceHelper.settingsReader(this)
                .getBoolean("show_icon", true)
        ) true else {
            false
        }
        // Index into R.array.controls: 0 selects event control, and any other value, for example
        // 1, acquires the wake lock at the end of onCreate and keeps it until the service stops.
        val control = ServiceHelper.settingsReader(this).getInt("control", 0)
        val controls = resources.obtainTypedArray(R.array.controls)
        controls.getString(control)?.apply { controlText = this }
        // The typed array must not be read after recycle, so the string is copied into controlText
        // first.
        controls.recycle()
        isEventControlled = control == 0
        // Only runs when ongoing is true, so pair stays null otherwise.
        if (ongoing) pair = ServiceHelper.startForeground(
            this, R.drawable.ic_lock_outline,
            getString(R.string.service_started),
            getString(R.string.service_running),
            "${getString(R.string.work_if)} $controlText"
        )
        // On API 26 and above, the returned id and notification are passed to
        // Service.startForeground, which puts this service itself in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pair?.apply {
                this@MainService.startForeground(first, second)
            }
        }
        // An IllegalArgumentException from registration is ignored so that creation still
        // finishes.
        try {
            RxBus.get().register(this)
        } catch (e: IllegalArgumentException) {
        }
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        // The lock is not reference-counted: repeated acquire calls do not stack, and a single
        // release frees it.
        pslWakeLock = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "psl:service")?.apply {
            setReferenceCounted(false)
        }
        screenOffReceiver = ScreenOffReceiver()
        userPresentReceiver = UserPresentReceiver()
        keyGuardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        sendingToSleep = false
        // Tells subscribers, such as the quick settings tile, that the service is up.
        RxBus.get().post(ServiceStatusEvent(true))
        // Event mode only registers the receivers, which acquire the lock at once if the device is
        // already locked; otherwise the lock is taken immediately.
        if (isEventControlled) toggleReceivers(true) else {
            togglePSLWakeLock(true)
        }
    }

    /**
     * Runs when any component posts StopServiceEvent on RxBus. On API 26 and above it first drops
     * the foreground notification if one was started, then stops the service.
     */
    @Subscribe
    fun stopService(event: StopServiceEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pair != null) {
            stopForeground(true)
        }
        stopSelf()
    }

    override fun onDestroy() {
        // Posted before the cleanup, so subscribers hear of the stop even if a step below throws.
        RxBus.get().post(ServiceStatusEvent(false))
        try {
            // Receivers are removed before the lock is released, so no later screen-off broadcast
            // can acquire the lock again.
            toggleReceivers(false)
            togglePSLWakeLock(false)
            RxBus.get().unregister(this)
        } catch (e: IllegalArgumentException) {
        }
        if (ongoing) ServiceHelper.stopForeground(this)
        super.onDestroy()
    }

    /**
     * Does nothing unless the service is event-controlled. Registering while the keyguard is
     * already locked acquires the lock at once, since no screen-off broadcast will come for the
     * current lock.
     */
    private fun toggleReceivers(start: Boolean) {
        if (isEventControlled) {
            if (start) {
                if (!receiversRegistered) {
                    this@MainService.registerReceiver(
                        screenOffReceiver,
                        IntentFilter(Intent.ACTION_SCREEN_OFF)
                    )
                    this@MainService.registerReceiver(
                        userPresentReceiver,
                        IntentFilter(Intent.ACTION_USER_PRESENT)
                    )
                    receiversRegistered = true
                    keyGuardManager?.apply {
                        if (isScreenLocked()) togglePSLWakeLock(true)
                    }
                }
            } else if (receiversRegistered) {
                this@MainService.unregisterReceiver(screenOffReceiver)
                this@MainService.unregisterReceiver(userPresentReceiver)
                receiversRegistered = false
            }
        }
    }

    inner class ScreenOnReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    /**
     * Fires when the user dismisses the keyguard, so the proximity lock is released after unlock.
     */
    inner class UserPresentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isEventControlled) {
                Log.e("PSL", "Єкран разблокирован")
                togglePSLWakeLock(false)
            }
        }
    }

    /**
     * Runs on screen-off in event mode; the keyguard can engage a moment after the screen turns
     * off, so the receiver polls before deciding.
     */
    inner class ScreenOffReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!sendingToSleep && isEventControlled) {
                // Up to 10 polls of 50 ms, plus a final 50 ms wait, block this receiver for at
                // most about 550 ms; if the keyguard is still not locked after that, nothing is
                // acquired.
                var count = 10
                keyGuardManager?.apply {
                    try {
                        // Wait briefly for the keyguard to engage after the screen turns off
                        while (count > 0 && !isScreenLocked()) {
                            Thread.sleep(50)
                            count--
                        }
                        Thread.sleep(50)
                        if (isScreenLocked()) {
                            togglePSLWakeLock(true)
                            Log.e("PSL", "Єкран заблокирован")
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    @SuppressLint("WakelockTimeout")
    fun togglePSLWakeLock(on: Boolean) {
        try {
            pslWakeLock?.apply {
                if (on) {
                    if (!isHeld) {
                        acquire()
                        if (ongoing) ServiceHelper.showNotification(
                            this@MainService,
                            R.drawable.ic_lock_outline,
                            getString(R.string.service_started),
                            getString(R.string.service_active),
                            "${getString(R.string.work_if)} $controlText"
                        )
                    }
                } else {
                    if (isHeld) {
                        // Release is retried up to 10 times, 50 ms apart, until isHeld reports
                        // false, which blocks for at most about 500 ms.
                        var count = 0
                        while (isHeld && count < 10) {
                            release()
                            count++
                            Thread.sleep(50)
                        }
                        if (ongoing) ServiceHelper.showNotification(
                            this@MainService,
                            R.drawable.ic_lock_outline,
                            getString(R.string.service_started),
                            getString(R.string.service_running),
                            "${getString(R.string.work_if)} $controlText"
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Wake-lock level passed to newWakeLock in onCreate; it equals
         * PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK.
         */
        private const val PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32
    }
}
