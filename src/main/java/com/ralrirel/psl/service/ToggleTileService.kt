/*
 * Quick settings tile that shows whether the service is running and turns it on or off when
 * tapped. It registers with RxBus in onCreate, so ServiceStatusEvent posts redraw it. It re-reads
 * the running state each time it starts listening. On a click, it flips a local flag, saves the
 * flag and passes it to ServiceHelper.toggleService.
 */
package com.ralrirel.psl.service

import android.annotation.SuppressLint
import android.graphics.drawable.Icon
import android.os.Build
import android.service.quicksettings.TileService

import androidx.annotation.RequiresApi

import com.ralrirel.psl.R
import com.ralrirel.psl.service.utils.ServiceHelper
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe

@RequiresApi(Build.VERSION_CODES.N)
class ToggleTileService : TileService() {
    /**
     * Local view of the service state, re-read and shown each time the tile starts listening.
     */
    private var isServiceRunning = false
    override fun onCreate() {
        super.onCreate()
        RxBus.get().register(this)
    }

    override fun onStartListening() {
        super.onTileAdded()
        isServiceRunning = ServiceHelper.isServiceRunning(this)
        updateTile(ServiceStatusEvent(isServiceRunning))
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("ApplySharedPref")
    override fun onClick() {
        super.onClick()
        // The flip starts from the state read in onStartListening, not from a fresh query.
        isServiceRunning = !isServiceRunning
        // commit writes synchronously, which the ApplySharedPref suppression allows, so
        // "service_running" is stored before the service is toggled.
        ServiceHelper.settingsReader(this).edit().putBoolean("service_running", isServiceRunning).commit()
        ServiceHelper.toggleService(applicationContext, isServiceRunning)
    }

    @Subscribe
    fun updateTile(serviceStatusEvent: ServiceStatusEvent) {
        // When no tile is bound, qsTile is null and nothing changes. For example, isStarted true
        // shows the closed lock icon and the disable_service label.
        qsTile?.apply {
            icon = Icon.createWithResource(
                this@ToggleTileService,
                if (!serviceStatusEvent.isStarted) R.drawable.ic_lock_open else R.drawable.ic_lock_outline
            )
            label = getString(if (serviceStatusEvent.isStarted) R.string.disable_service else R.string.enable_service)
            contentDescription = getString(R.string.app_name)
            // Resolves to the no-argument Tile.updateTile of the apply receiver, which pushes the
            // new icon and labels to the system.
            updateTile()
        } ?: return
    }
}
