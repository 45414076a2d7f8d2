/*
 * Turns the service on through ServiceHelper when this receiver fires, unless the stored
 * "auto_start" setting is false.
 */
package com.ralrirel.psl.service.reciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralrirel.psl.service.utils.ServiceHelper

class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            val sharedPref = ServiceHelper.settingsReader(context)
            // A missing setting reads as true, so auto-start is on by default.
            val autoStart = sharedPref.getBoolean("auto_start", true)
            if (autoStart) {
                ServiceHelper.toggleService(context, true)
            }
        }
    }
}
