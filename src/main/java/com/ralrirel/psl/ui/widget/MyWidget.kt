/*
 * Drives a home-screen widget whose single image shows whether the service is on or off, and
 * switches the service when tapped. Both onUpdate and pushWidgetUpdate build RemoteViews that
 * point the image at a broadcast with action "ActionReceiverWidget" back to this provider, and
 * both pick the drawable from a running flag. onReceive catches that action, flips the state
 * through ServiceHelper, shows a toast, then pushes new views. Every other broadcast redraws from
 * the current service state before super.onReceive dispatches it.
 */
package com.ralrirel.psl.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.Toast
import com.ralrirel.psl.R
import com.ralrirel.psl.service.utils.ServiceHelper

class MyWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        if (context == null || appWidgetManager == null ) return
        val remoteViews = RemoteViews(
            context.packageName,
            R.layout.widget
        )
        val intent = Intent(context, MyWidget::class.java)
        intent.action = "ActionReceiverWidget"
        // Request code 0 and an identical intent each time, so every tap reuses one matching
        // PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        remoteViews.setOnClickPendingIntent(R.id.imageView1, pendingIntent)
        val work = ServiceHelper.isServiceRunning(context)
        if (work){
            remoteViews.setImageViewResource(
                R.id.imageView1,
                R.drawable.on
            )
        }else {
            remoteViews.setImageViewResource(
                R.id.imageView1,
                R.drawable.off
            )
        }
        // Every listed widget instance gets the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        val action: String? = intent.action
        val remoteViews = RemoteViews(
            context.packageName,
            R.layout.widget
        )
        // This is the state before any toggle. For a tap it is inverted, so a running service
        // (true) becomes false and the service is asked to stop.
        var work = ServiceHelper.isServiceRunning(context)
        if ("ActionReceiverWidget" == action) {
            work = !work
            // The toast reports the requested state, not one read back from the service.
            ServiceHelper.toggleService(context, work)
            if (work){
                Toast.makeText(context, context.getString(R.string.service_started), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, context.getString(R.string.service_stopped), Toast.LENGTH_SHORT).show()
            }
        }
        // For any other action, work stays the service's state. super.onReceive then hands
        // standard widget broadcasts such as updates to onUpdate, which redraws from the real
        // service state.
        pushWidgetUpdate(context.applicationContext, remoteViews, work)
        super.onReceive(context, intent)
    }

    companion object {
        /**
         * Fills in the passed views and applies them to all instances of this provider via its
         * ComponentName, not to specific widget ids.
         */
        fun pushWidgetUpdate(
            context: Context,
            remoteViews: RemoteViews,
            work: Boolean
        ) {
            val myWidget =
                ComponentName(context, MyWidget::class.java)
            val manager = AppWidgetManager.getInstance(context)
            // The views replace the widget's whole, so they carry the tap as well.
            val intent = Intent(context, MyWidget::class.java)
            intent.action = "ActionReceiverWidget"
            remoteViews.setOnClickPendingIntent(R.id.imageView1, PendingIntent.getBroadcast(context, 0, intent, 0))
            if (work) {
                remoteViews.setImageViewResource(
                    R.id.imageView1,
                    R.drawable.on
                )
            } else {
                remoteViews.setImageViewResource(
                    R.id.imageView1,
                    R.drawable.off
                )
            }
            manager.updateAppWidget(myWidget, remoteViews)
        }
    }
}
