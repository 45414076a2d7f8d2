/*
 * On a received broadcast, starts the service through ServiceHelper unless the saved auto_start
 * setting is false.
 */
package com.ralrirel.psl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralrirel.psl.service.utils.ServiceHelper;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = ServiceHelper.settingsReader(context);
        // A missing setting counts as true, so the service starts by default.
        boolean autostart = settings.getBoolean("auto_start", true);

        if (!autostart) {
            return;
        }
        ServiceHelper.toggleService(context, true);
    }

}
