/*
 * Runs the settings screen for a proximity-sensor service that ServiceHelper starts and stops,
 * keeping every choice in shared preferences under the keys use_bat, levels, control, show_icon,
 * auto_start and service_running. onCreate binds the views, builds the ad banner and finds the
 * sensor in setlayout, then runMain restores the controls from the saved keys; without a proximity
 * sensor the controls are disabled and nothing is restored. A battery receiver compares each level
 * reading with the chosen threshold to stop or restart the service. The floating button flips the
 * service, repaints itself and the home-screen widget, and saves the new state.
 */
package com.ralrirel.psl.ui.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nispok.snackbar.Snackbar;
import com.ralrirel.psl.R;
import com.ralrirel.psl.service.utils.ServiceHelper;
import com.ralrirel.psl.ui.widget.MyWidget;

import hotchemi.android.rate.AppRate;

public class MainActivity extends AppCompatActivity {

	/**
	 * Static, so it outlives the activity; it starts at zero, so the first back press always only
	 * shows the toast.
	 */
	private static long back_pressed;

	/**
	 * Comes from ServiceHelper so this screen and the service read the same preferences; the
	 * editor below is reused for every commit.
	 */
	private SharedPreferences settingsReader;
	private SharedPreferences.Editor settingsWriter;


	@BindView(R.id.ad_table) RelativeLayout adLayout;
	@BindView(R.id.act_main_autostart_checkbox) CheckBox autostartCheckbox;
	@BindView(R.id.act_main_device_support_title) TextView deviseSupportTitle;
	@BindView(R.id.act_main_device_support_description) TextView deviceSupportDescription;
	@BindView(R.id.act_main_battery_control_spinner) Spinner batteryControlSpinner;
	@BindView(R.id.act_main_show_icon_checkbox) CheckBox showIconCheckbox;
	@BindView(R.id.act_main_use_battary_title) TextView deviseUseBatteryTitle;
	@BindView(R.id.act_main_use_battary_description) TextView deviseUseBatteryDescription;
	@BindView(R.id.act_main_battery_percentage_spinner) Spinner batteryPercentageSpinner;
	@BindView(R.id.act_main_use_battery_control_checkbox) CheckBox useBatteryCheckbox;
	@BindView(R.id.act_main_service_status) TextView serviceStatus;
	@BindView(R.id.fab) FloatingActionButton fab;
	@BindView(R.id.main_panel) LinearLayout mainPanel;
	@BindView(R.id.scrollView) NestedScrollView scrollView;
	@BindView(R.id.coordinatorLayout) CoordinatorLayout coordinatorLayout;

	/**
	 * The battery percent below which the receiver stops the service, parsed from the percentage
	 * spinner's selected text.
	 */
	private int batteryThreshold ;

	/**
	 * Stays null when the system has no view for the looked-up title id.
	 */
	public TextView actionBarTitleView;
	
	/**
	 * Set only below Lollipop and only if the theme resolves actionBarSize; otherwise it stays 0.
	 */
	private int actionBarHeight;

    TypedValue tv = new TypedValue();

	/**
	 * This screen's own idea of the service state, read from ServiceHelper in runMain and flipped
	 * by the floating button; the battery receiver starts and stops the service without changing
	 * it.
	 */
	private boolean isServiceRunning = false;

	SensorManager mySensorManager;
	/**
	 * A null sensor marks the device unsupported: the receiver and runMain then do nothing.
	 */
	Sensor myProximitySensor;
	
	private Intent mShareIntent;

	/**
	 * Acts only on supported devices with use_bat on. With threshold 15: at level 14, not charging
	 * and service running, it stops the service; at level 16, with service_running saved as true
	 * and the service stopped, it starts it again; charging also restarts it under the same
	 * saved-state check.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (myProximitySensor != null){
				// A missing extra reads as -1, which lies below any threshold from the spinner and
				// so counts as a low battery when not charging.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// A full battery counts as charging, so it also triggers the restart check below.
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
				
				if(settingsReader.getBoolean("use_bat", true)) {
					if (!ServiceHelper.isServiceRunning(context)) {
						ServiceHelper.toggleService(getApplicationContext(),false);
					} else {
						if(batteryThreshold > level && !isCharging){
							ServiceHelper.toggleService(getApplicationContext(),false);
						}
					}
					// With integer levels this holds for one level only, threshold plus one, so
					// the restart happens once as the battery climbs past it.
					if(level > batteryThreshold && level < (batteryThreshold + 2) && 
							settingsReader.getBoolean("service_running", true) && !ServiceHelper.isServiceRunning(context)){
						ServiceHelper.toggleService(getApplicationContext(),true);
					}
					if(isCharging && settingsReader.getBoolean("service_running", true) && !ServiceHelper.isServiceRunning(context)){
						ServiceHelper.toggleService(getApplicationContext(),true);
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The content view must be set before bind, which looks up every bound view in it.
		setContentView(R.layout.material_main);
		ButterKnife.bind(this);

        // Older versions get a negative top margin of one action bar height; this needs
        // mainPanel's parent to use RelativeLayout parameters, and if the attribute doesn't
        // resolve the margin is 0.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, getResources().getDisplayMetrics());

            // Pull the panel up under the translucent action bar
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainPanel.getLayoutParams();
            lp.setMargins(0, -actionBarHeight, 0, 0);
            mainPanel.setLayoutParams(lp);
        }
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent)));
		getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent)));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);


		// getIdentifier returns 0 when the system has no such id.
		int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		actionBarTitleView = (TextView)getWindow().findViewById(actionBarTitle);

		// setlayout and runMain both read the settings, so the reader and its editor must exist
		// before they run.
		settingsReader = ServiceHelper.settingsReader(this);
		settingsWriter = settingsReader.edit();

		// The share menu item is handed this intent in onCreateOptionsMenu, so it is built here in
		// onCreate.
		mShareIntent = new Intent();
		mShareIntent.setAction(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
		mShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_link));

		// setlayout must come before runMain: it finds the proximity sensor, and runMain restores
		// nothing while that field is still null.
		setlayout();
		initRateDialog();
		runMain();

		// The panel, scroll view and button appear in turn at 400, 800 and 1200 ms, each made
		// visible just before its animation plays.
		mainPanel.postDelayed(new Runnable() {
			@Override public void run() {
                mainPanel.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.FadeIn).duration(400).playOn(mainPanel);
			}
		}, 400);
		scrollView.postDelayed(new Runnable() {
			@Override public void run() {
                scrollView.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.FadeInUp).duration(300).playOn(scrollView);
			}
		}, 800);
		fab.postDelayed(new Runnable() {
			@Override public void run() {
                fab.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.BounceIn).duration(400).playOn(fab);
			}
		}, 1200);
	}
	
	/**
	 * Asks for a rating only after at least 4 days since install and 10 launches, with a 2-day
	 * wait after "remind later"; monitor records this launch before the condition check.
	 */
	private void initRateDialog(){
		AppRate.with(this)
		.setInstallDays(4)
		.setLaunchTimes(10)
		.setRemindInterval(2)
		.setDebug(false) 
		.monitor();        
		
		AppRate.showRateDialogIfMeetsConditions(this);
	}

	/**
	 * Restores the controls from the saved keys, with both checkboxes checked and both spinners on
	 * their first item when nothing is saved. Spinners can report these selections to their
	 * handlers, which then store the same positions again and call toggleService.
	 */
	public void runMain() {
		if(myProximitySensor != null){
			useBatteryCheckbox.setChecked(settingsReader.getBoolean("use_bat", true));
			batteryPercentageSpinner.setSelection(settingsReader.getInt("levels", 0));

			// Each spinner item must be plain integer text, since an item such as "20" is parsed
			// into a threshold of 20.
			batteryThreshold = Integer.parseInt(batteryPercentageSpinner.getSelectedItem().toString());

			isServiceRunning = ServiceHelper.isServiceRunning(this);

			organizeFab();

			batteryControlSpinner.setSelection(settingsReader.getInt("control", 0));
			showIconCheckbox.setChecked(settingsReader.getBoolean("show_icon", true));

			autostartCheckbox.setChecked(settingsReader.getBoolean("auto_start", true));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.share);
		// The share provider sends the text intent built in onCreate.
		ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		mShareActionProvider.setShareIntent(mShareIntent);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the store listing in a viewer; every item, this one included, is also passed to
		// the superclass, whose result is returned.
		case R.id.add_review:
			Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.ralrirel.psl&reviewId=0");
			Intent it = new Intent(Intent.ACTION_VIEW, url);
			startActivity(it);
		}
		return super.onOptionsItemSelected(item);
	}

	// Exit only when back is pressed twice within two seconds
	@Override
	public void onBackPressed() {
		// With a press at 10000 ms, a second press at 11500 ms exits because 12000 is later, while
		// one at 12500 ms only shows the toast; both branches restart the two-second window.
		if (back_pressed + 2000 > System.currentTimeMillis()){
			super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
		}
		back_pressed = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that isn't registered throws IllegalArgumentException, which is
		// ignored here.
		try {
			unregisterReceiver(batteryInfoReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	private void setlayout() {
		// With Play Services available, a banner is added and the ad row fades in once an ad
		// loads; otherwise Play Services shows its own error dialog.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (status == ConnectionResult.SUCCESS) {
			AdView adView = new AdView(this);
			adView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					adLayout.setVisibility(RelativeLayout.VISIBLE);
					YoYo.with(Techniques.FadeIn).duration(400).playOn(adLayout);
					super.onAdLoaded();
				}
			});
			adView.setAdUnitId(getString(R.string.ad_unit_id));
			adView.setAdSize(AdSize.BANNER);
			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			GooglePlayServicesUtil.getErrorDialog(status,this, 1).show();
		}

		mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// A null result marks the device unsupported, which later disables the controls and
		// silences the battery receiver.
		myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
		// battery state right after registering.
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// The percentage controls are enabled only while battery control is on;
		// onClickUseBatteryCheckbox keeps them in step later.
		if(settingsReader.getBoolean("use_bat", true)) {
			batteryPercentageSpinner.setEnabled(true);
			deviseUseBatteryDescription.setEnabled(true);
			deviseUseBatteryTitle.setEnabled(true);
		} else {
			batteryPercentageSpinner.setEnabled(false);
			deviseUseBatteryDescription.setEnabled(false);
			deviseUseBatteryTitle.setEnabled(false);
		}
		// On unsupported devices every control under the root layout is disabled and the device
		// texts turn red.
		if(myProximitySensor == null){
			disableEnableControls(false,(ViewGroup)findViewById(R.id.layout));
            deviseSupportTitle.setTextColor(Color.parseColor("#cc0000"));
			deviceSupportDescription.setTextColor(Color.parseColor("#ff4444"));
		} else {
			deviceSupportDescription.setTextColor(getResources().getColor(R.color.fab_pressed));
			deviseSupportTitle.setTextColor(getResources().getColor(R.color.fab_normal));
		}
		deviceSupportDescription.setText(getResources().getString(R.string.device) + " " + (myProximitySensor == null ? getResources().getString(R.string.unsupport_about) : getResources().getString(R.string.support_about)));
		// The title joins six space-separated parts: the device label, manufacturer, model, OS
		// label, release and the support label.
		deviseSupportTitle.setText(String.format("%s %s %s %s %s %s",getString(R.string.device),Build.MANUFACTURER,Build.MODEL,getString(R.string.androidOS),Build.VERSION.RELEASE,(myProximitySensor == null ? getString(R.string.unsupport) : getString(R.string.support))));
	}
	
	/**
	 * Walks the tree depth first and changes only the children, never the group passed in.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg){
		for (int i = 0; i < vg.getChildCount(); i++){
			View child = vg.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup){
				disableEnableControls(enable, (ViewGroup)child);
			}
		}
	}

	/**
	 * Runs before onClickFab calls toggleService, so a stopped service here means it is about to
	 * start: the widget shows the on image and service_running becomes true, and the reverse when
	 * it is running.
	 */
	private void buildUpdate() {  
		RemoteViews view = new RemoteViews(getPackageName(), R.layout.widget);
		if (!ServiceHelper.isServiceRunning(getApplicationContext())){
			view.setImageViewResource(R.id.imageView1, R.drawable.on);
			settingsWriter.putBoolean("service_running", true);
			settingsWriter.commit();
		} else {
			view.setImageViewResource(R.id.imageView1, R.drawable.off);
			settingsWriter.putBoolean("service_running", false);
			settingsWriter.commit();
		}
		// The views replace the widget's whole, so they carry its tap as well.
		view.setOnClickPendingIntent(R.id.imageView1, PendingIntent.getBroadcast(this, 0,
				new Intent(this, MyWidget.class).setAction("ActionReceiverWidget"), 0));
		// Updating by component name replaces the views of every instance of this widget.
		ComponentName thisWidget = new ComponentName(this, MyWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, view);
		
	}

	/**
	 * setChecked doesn't fire the checkbox's click listener, so the handler is called directly to
	 * save and apply the change.
	 */
	@OnClick(R.id.act_main_use_battery_control_layout) protected void onClickUseBattaryLayout() {
		useBatteryCheckbox.setChecked(!useBatteryCheckbox.isChecked());
		onClickUseBatteryCheckbox();
	}

	@OnClick(R.id.act_main_use_battery_control_checkbox) protected void onClickUseBatteryCheckbox() {
		// The value is committed before being read back, so the read's default never applies here.
		settingsWriter.putBoolean("use_bat", useBatteryCheckbox.isChecked());
		settingsWriter.commit();
		if(settingsReader.getBoolean("use_bat", true)) {
			batteryPercentageSpinner.setEnabled(true);
			deviseUseBatteryDescription.setEnabled(true);
			deviseUseBatteryTitle.setEnabled(true);
		} else {
			batteryPercentageSpinner.setEnabled(false);
			deviseUseBatteryDescription.setEnabled(false);
			deviseUseBatteryTitle.setEnabled(false);
		}
	}
	
	private void organizeFab(){
		// When stopped, the button shows the check icon and the normal colors; when running, the
		// close icon and the colors ending in P.
		fab.setImageResource(!isServiceRunning ? R.drawable.ic_navigation_check : R.drawable.ic_navigation_close);
		// The pressed state is listed first because the first matching state set wins, and the
		// empty set after it matches every other state.
		fab.setBackgroundTintList(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{
				!isServiceRunning ? getResources().getColor(R.color.fab_pressed) :getResources().getColor(R.color.fab_pressedP),
				!isServiceRunning ? getResources().getColor(R.color.fab_normal) :getResources().getColor(R.color.fab_normalP)}));
		fab.setRippleColor(!isServiceRunning ? getResources().getColor(R.color.fab_ripple) :getResources().getColor(R.color.fab_rippleP));
		// The status text follows the same flag, so it changes in step with the button.
		serviceStatus.setText(!isServiceRunning ? getString(R.string.service_is_off) : getString(R.string.service_is_on));
	}

	/**
	 * isServiceRunning is flipped and the button repainted first; buildUpdate then reads the real
	 * service state before toggleService changes it, and the new flag is saved and applied last.
	 */
	@OnClick(R.id.fab) protected void onClickFab() {
		isServiceRunning = !isServiceRunning;
		organizeFab();
		buildUpdate();
		Snackbar.with(getApplicationContext())
			.text(isServiceRunning ? R.string.service_started : R.string.service_stopped)
			.show(this);
		settingsWriter.putBoolean("service_running", isServiceRunning).commit();
		ServiceHelper.toggleService(getApplicationContext(),isServiceRunning);
	}

	@OnClick(R.id.act_main_show_notifications_layout) protected void onNotificationLayoutClick() {
		// The row flips the checkbox and then reuses its handler, which saves and applies the new
		// value.
		showIconCheckbox.setChecked(!showIconCheckbox.isChecked());
		onShowIconClick();
	}
	
	@OnClick(R.id.act_main_show_icon_checkbox) protected void onShowIconClick() {
		// After saving, toggleService is called with the current flag, but only while the service
		// is running.
		settingsWriter.putBoolean("show_icon", showIconCheckbox.isChecked());
		settingsWriter.commit();
		if(ServiceHelper.isServiceRunning(getApplicationContext())) {
			ServiceHelper.toggleService(getApplicationContext(),isServiceRunning);
		}
	}

	@OnClick(R.id.act_main_autostart_layout) protected void onAutostartLayoutClick() {
		// The row flips the checkbox and then reuses its handler to save the new value.
		autostartCheckbox.setChecked(!autostartCheckbox.isChecked());
		onAutostartCheckboxClicked();
	}

	@OnClick(R.id.act_main_autostart_checkbox) protected void onAutostartCheckboxClicked() {
		// Only stored here; nothing else on this screen reads auto_start back.
		settingsWriter.putBoolean("auto_start", autostartCheckbox.isChecked());
		settingsWriter.commit();
	}

	/**
	 * Stores the position that runMain reads back as "levels", and applies its threshold at once.
	 */
	@OnItemSelected(R.id.act_main_battery_percentage_spinner) protected void onBatteryPercentageSelected(int position) {
		// Choosing an item reading "30" stores its position and sets the threshold to 30 for the
		// next battery broadcast.
		settingsWriter.putInt("levels", position);
		settingsWriter.commit();
		batteryThreshold = Integer.parseInt(batteryPercentageSpinner.getSelectedItem().toString());
	}
	
	@OnItemSelected(R.id.act_main_battery_control_spinner) protected void onControlTypeSelected(int position) {
		// After saving the position, toggleService is called with the current flag, running or
		// not.
		settingsWriter.putInt("control", position);
		settingsWriter.commit();
		ServiceHelper.toggleService(getApplicationContext(),isServiceRunning);
	}
}
