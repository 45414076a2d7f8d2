/*
 * Holds a proximity screen-off wake lock according to the "control" setting, which onStartCommand
 * reads on every start. Control 1 holds the lock for as long as the service runs. Control 0
 * registers screen-off and user-present receivers, so the lock is taken when the screen goes off
 * under the keyguard and dropped when the user unlocks. Any other value does neither. onCreate
 * must run first because it builds the wake lock and receivers. The receivers read the flags that
 * onStartCommand sets. When "show_icon" is on, notifications track the state as stopped, running
 * (lock free) or active (lock held).
 */
package com.ralrirel.psl;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.ralrirel.psl.service.utils.ServiceHelper;

public class MainService extends Service {
	
	/**
	 * Passed as the wake lock level to newWakeLock in onCreate.
	 */
	private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
	
	
	private String controlText;
	/**
	 * ScreenOffReceiver acts only while this is false; onCreate sets it false.
	 */
	private boolean sendingToSleep;
	private boolean event_controlled;
	private boolean no_control;
	private boolean ongoing;
	private KeyguardManager keyGuardManager;
	private PowerManager powerManager;
	private PowerManager.WakeLock pslWakeLock;
	private UserPresentReceiver userPresentReceiver;
	private ScreenOffReceiver screenOffReceiver;
	/**
	 * Lets toggleReceivers register and unregister each receiver at most once, since unregistering
	 * a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiversRegistered = false;

	
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Gives clients bound in the same process direct access to this service instance.
	 */
	public class LocalBinder extends Binder {
		MainService getService() {
			return MainService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Read once per service creation, so a change to show_icon applies only after the service
		// is created again.
		ongoing = ServiceHelper.settingsReader(this).getBoolean("show_icon", true);
		
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		pslWakeLock = powerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "PTWLTAG");
		// Without reference counting, a single release frees the lock however many times it was
		// acquired, so repeated acquire calls are harmless.
		pslWakeLock.setReferenceCounted(false);

		screenOffReceiver = new ScreenOffReceiver();
		userPresentReceiver = new UserPresentReceiver();
		keyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		
		sendingToSleep = false;
		
	}
	@Override
	public void onDestroy() {
		
		// toggleReceivers does nothing unless event control is on and the receivers are
		// registered.
		toggleReceivers(false);
		
		togglePSLWakeLock(false);
		
		if (ongoing) ServiceHelper.stopForeground(this);
		// Once out of the foreground, a plain notification reports the stopped state.
		if (ongoing) ServiceHelper.showNotification(this, R.drawable.ic_stat_device_access_secure, this.getString(R.string.service_stopped), this.getString(R.string.service_running), getString(R.string.service_stopped));
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid){
		
		
		// Index into R.array.controls, also used for the notification text; for example 0 selects
		// event control and 1 always holds the lock.
		int control = ServiceHelper.settingsReader(this).getInt("control", 0);
		TypedArray control_names = this.getResources().obtainTypedArray(R.array.controls);
		controlText = control_names.getString(control);
		control_names.recycle();
		
		event_controlled = control == 0;
		no_control = control == 1;
	
		if (ongoing) ServiceHelper.startForeground(this, R.drawable.ic_stat_device_access_secure, this.getString(R.string.service_started), this.getString(R.string.service_running), getString(R.string.work_if)+" "+controlText);
		if (no_control) {
			togglePSLWakeLock(true);

		}else if (event_controlled) {
			toggleReceivers(true);
		}
		
		// The intent is never read, so a sticky restart with a null intent is handled like any
		// other start.
		return START_STICKY;
		
	}
	public class UserPresentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlocking ends the locked period, so the proximity lock is released.
			if (event_controlled) {	
				Log.e("PSL", "Єкран разблокирован");
				togglePSLWakeLock(false);
			}
    	}
	}
	public class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!sendingToSleep) {
				if (event_controlled) {
					try {
						// Give the keyguard up to ~500 ms to engage
						int counter = 10;
						while ((counter > 0) && (!keyGuardManager.inKeyguardRestrictedInputMode())) {
							counter --;
							Thread.sleep(50);
						}
						// An extra 50 ms after the wait loop. For example, if the keyguard engages
						// at 120 ms, the loop exits after 150 ms and the check runs at 200 ms.
						Thread.sleep(50);
						// The lock is taken and the screen forced off only if the keyguard
						// actually engaged. If an exception occurs after acquire, it is swallowed
						// and the lock stays held.
						if (keyGuardManager.inKeyguardRestrictedInputMode()) {
						
							togglePSLWakeLock(true);
					    	
					    	Log.e("PSL", "Єкран заблокирован");
				    		powerManager.goToSleep(0);
				    	}
				    	
					} catch (Exception e) {}
				}
			}
		}
	}
	public class ScreenOnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	/**
	 * Works only under event control. On registering, the lock is taken at once if the keyguard is
	 * already showing, because no screen-off broadcast will come for the current locked period.
	 */
	public void toggleReceivers(boolean toggle) {
		if (event_controlled) {
			
			if (toggle) {
				if (!receiversRegistered) {
				
					registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
					registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
					receiversRegistered = true;
					if (keyGuardManager.inKeyguardRestrictedInputMode()) {
						togglePSLWakeLock(true);
					}
				}
				
			} else {
				if (receiversRegistered) {
				
					unregisterReceiver(screenOffReceiver);
					unregisterReceiver(userPresentReceiver);
					
					receiversRegistered = false;
				}
			}
		}
	}
    public  void togglePSLWakeLock(boolean stateControl){
    
        if (pslWakeLock != null){

            if (stateControl){

                if (!pslWakeLock.isHeld()){
                    try{
                    	pslWakeLock.acquire();
                        // Reached only if acquire did not throw; the notification then switches to
                        // the active text.
                        if (ongoing) ServiceHelper.showNotification(this, R.drawable.ic_stat_device_access_secure, this.getString(R.string.service_started), this.getString(R.string.service_active), getString(R.string.work_if)+" "+controlText);
                    } catch(Exception e){
                    }
                }
            }
            else {
            	if (pslWakeLock.isHeld()){
            		// Release repeatedly (at most 10 tries) until the lock is no longer held
            		int counter = 0;
	                while (pslWakeLock.isHeld() && (counter < 10)) {
	                	try {
	                		pslWakeLock.release();
	                		counter++;
	                		Thread.sleep(50);
	                    } catch(Exception e){
	                    }
	                }
	                
	                try {
	                // Returns the notification to the running text once the lock is released.
	                if (ongoing) ServiceHelper.showNotification(this, R.drawable.ic_stat_device_access_secure, this.getString(R.string.service_started), this.getString(R.string.service_running), getString(R.string.work_if)+" "+controlText);
	                } catch (Exception e2) {}
            	}
            }
        }
    }
}
