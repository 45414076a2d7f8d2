/*
 * Manages the notification and lifecycle of MainService. showNotification and startForeground both
 * register a channel on API 26+ and build the same ongoing notification, which opens MainActivity
 * when tapped. They post it under one fixed id, so each call replaces the one shown before;
 * startForeground also returns that id with the notification. stopForeground cancels that id and
 * takes the service out of the foreground state. toggleService finds out whether MainService is
 * running by scanning the running services, then stops and/or starts it through RxBus and a
 * foreground start.
 */
package com.ralrirel.psl.service.utils

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Pair

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ralrirel.psl.R
import com.ralrirel.psl.service.MainService
import com.ralrirel.psl.service.StopServiceEvent
import com.ralrirel.psl.ui.activity.MainActivity
import com.hwangjr.rxbus.RxBus

object ServiceHelper {

    /**
     * One fixed id serves as the notify and cancel id, the PendingIntent request code and the
     * badge number, so at most one of these notifications is posted at a time.
     */
    private const val PSLServiceNotificationId = 1
    /**
     * Channel id, used both when registering the channel and by the builders on API 26+.
     */
    private const val PSL_NOTIFY_SERVICE = "psl_notify_service"
    const val PSLServiceIcon = R.drawable.ic_lock_outline

    @JvmStatic
    fun showNotification(context: Context, icon: Int, tickerText: String, contentTitle: String, contentText: String) {
        createNotificationChannel(context)
        // From API 26 the builder must name a channel, so the channel is registered first; older
        // releases use the constructor that takes no channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(context, PSL_NOTIFY_SERVICE)
        } else {
            NotificationCompat.Builder(context)
        }
        builder.setAutoCancel(false)
        builder.setContentTitle(contentTitle)
        builder.setContentText(contentText)
        builder.setSmallIcon(icon)
        builder.setContentIntent(PendingIntent.getActivity(context, PSLServiceNotificationId, Intent(context, MainActivity::class.java), 0))
        // With ongoing set and auto-cancel off, the user can neither swipe the notification away
        // nor dismiss it by tapping; cancelNotification or stopForeground removes it.
        builder.setOngoing(true)
        builder.setTicker(tickerText)
        builder.setNumber(PSLServiceNotificationId)
        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.build()
        } else {
            // Older getter, used only below API 16, where build() is not available.
            builder.notification
        }
        NotificationManagerCompat.from(context).notify(PSLServiceNotificationId, notification)
    }

    private fun cancelNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(PSLServiceNotificationId)
    }

    @JvmStatic
    fun startForeground(context: Service, icon: Int, tickerText: String, contentTitle: String, contentText: String): Pair<Int, Notification> {
        // The channel is registered through the application context, while the builder and the
        // PendingIntent use the service itself.
        createNotificationChannel(context.applicationContext)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(context, PSL_NOTIFY_SERVICE)
        } else {
            NotificationCompat.Builder(context)
        }
        builder.setAutoCancel(false)
        builder.setContentTitle(contentTitle)
        builder.setContentText(contentText)
        builder.setSmallIcon(icon)
        builder.setContentIntent(PendingIntent.getActivity(context, PSLServiceNotificationId, Intent(context, MainActivity::class.java), 0))
        builder.setOngoing(true)
        builder.setTicker(tickerText)
        builder.setNumber(PSLServiceNotificationId)
        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.build()
        } else {
            builder.notification
        }
        NotificationManagerCompat.from(context).notify(PSLServiceNotificationId, notification)
        // The caller gets the same id and Notification object that were just posted.
        return Pair.create(PSLServiceNotificationId, notification)
    }

    @JvmStatic
    fun stopForeground(service: Service) {
        cancelNotification(service)
        // Passing true also removes the notification bound to the foreground state.
        service.stopForeground(true)
    }

    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                    PSL_NOTIFY_SERVICE,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            serviceChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(serviceChannel)
        }
    }

    @JvmStatic
    fun settingsReader(context: Context): SharedPreferences {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var serviceRunning = false
        // Integer.MAX_VALUE requests every running service; if the list is empty or has no match,
        // the result stays false.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.className == MainService::class.java.name) {
                serviceRunning = true
            }
        }
        return serviceRunning
    }

    @JvmStatic
    fun toggleService(context: Context, start: Boolean) {
        val intent = Intent(context, MainService::class.java)
        // When the service is running, StopServiceEvent is posted before any start, so start=true
        // means stop then start and start=false means stop only; when it is not running,
        // start=false does nothing.
        if (isServiceRunning(context)) {
            RxBus.get().post(StopServiceEvent())
            if (start) {
                ContextCompat.startForegroundService(context, intent)
            }
        } else {
            if (start) {
                ContextCompat.startForegroundService(context, intent)
            }
        }
    }

}
