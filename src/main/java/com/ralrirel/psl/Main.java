/*
 * Runs the settings screen for a background service that needs a proximity sensor, and keeps that
 * service in step with the battery. setlayout must run first. It loads fonts, adds a banner ad,
 * looks up the sensor and registers the battery receiver, and it disables every control when no
 * sensor exists. runMain then restores each control from the shared preferences and attaches
 * listeners that commit changes and start or stop the service through ServiceHelper. The battery
 * receiver reads the threshold that runMain keeps current, and buildUpdate redraws the home screen
 * widget to match the switch.
 */
package com.ralrirel.psl;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.ShareActionProvider;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import com.ralrirel.psl.service.utils.ServiceHelper;
import com.ralrirel.psl.ui.widget.MyWidget;

import org.codechimp.apprater.AppRater;

/**
 * Serves as its own ad listener, so the Ad callbacks below add and remove the fallback image.
 */
public class Main extends Activity implements AdListener {
	private Intent mShareIntent;
	private TextView textView1,textView2,textView3,textView5,TextView07,TextView05,
	TextView11,actionBarTitleView,textView01,textView03,textView04,textView08,
	textView09,textView10,textView06,textView13;
	private Typeface Roboto,titleTypeface, Bold;
	private TableLayout ad_table;
	private AdView adView;
	private ImageView skid;
	/**
	 * True while the fallback image sits in ad_table; it stops the image being added twice and
	 * tells the removal callbacks whether there is anything to remove.
	 */
	private boolean exist;
	private Spinner spinner_control,sbBattery1;
	private CheckBox cbShowIcon,cbAutoStart, sbBattary;
	private Switch cbServiceRunning;
	/**
	 * Static, so the time of the last back press in milliseconds outlives any one instance of this
	 * screen; it is 0 until the first press.
	 */
	private static long back_pressed;
	private ShareActionProvider mShareActionProvider;
	/**
	 * threshold is the battery percentage picked in sbBattery1; level and status come from the
	 * latest battery broadcast and are -1 when the extra is missing.
	 */
	private int level,status,actionBarTitle,threshold;
	private SharedPreferences settingsReader;
	private boolean isCharging;
	SensorManager mySensorManager;
	Sensor myProximitySensor;
	private SharedPreferences.Editor settingsWriter;
	Tracker myTracker;
	/**
	 * Gets battery change broadcasts once setlayout registers it, and does nothing on a device
	 * without a proximity sensor.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (myProximitySensor != null) {
				
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

				// A full battery counts as charging, so it never stops the service and allows the
				// restart below.
				isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL);


				// With the battery option off, the receiver leaves the service alone. Example:
				// with threshold 15, level 14 while unplugged stops a running service.
				if(settingsReader.getBoolean("use_bat",true)){
					if (ServiceHelper.isServiceRunning(context)) {
						if (threshold > level && !isCharging) {
							ServiceHelper.toggleService(getApplicationContext(),false);
						}
					} else {
						ServiceHelper.toggleService(getApplicationContext(),false);
					}
					// A service that the battery stopped is started again once the level rises past
					// the threshold or the device charges, if the user had left it on.
					if (level > threshold && level<threshold+2 && settingsReader.getBoolean("service_running",
							true) && !ServiceHelper.isServiceRunning(context)) {
						ServiceHelper.toggleService(getApplicationContext(), true);
					}
					// The level test above is a narrow band: with threshold 15 only level 16
					// passes, since 15 and 17 fail the strict comparisons. Charging restarts the
					// service at any level, provided service_running is still true.
					if (isCharging && settingsReader.getBoolean("service_running",true)
							&& !ServiceHelper.isServiceRunning(context)) {
						ServiceHelper.toggleService(getApplicationContext(), true);
					}
				}



			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title font is applied only when the platform title view is found and the release is
		// above API 13; otherwise the default font stays.
		actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		actionBarTitleView = (TextView) getWindow().findViewById(actionBarTitle);
		titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && actionBarTitleView != null) {
				actionBarTitleView.setTypeface(titleTypeface);
			}
		super.onCreate(savedInstanceState);
		// The preference reader and editor are set before setlayout, which reads use_bat, and
		// before runMain, whose listeners commit through the editor.
		settingsReader = ServiceHelper.settingsReader(this);
		settingsWriter = settingsReader.edit();
		setContentView(R.layout.main);
		mShareIntent = new Intent();
		mShareIntent.setAction(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
		mShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_link));
		setlayout();
		AppRater.app_launched(this);
		runMain();
	}

	/**
	 * Restores saved settings into the controls and wires their listeners. All of it is skipped
	 * when setlayout found no proximity sensor, so the controls stay disabled.
	 */
	public void runMain() {
		NotificationCompat.Builder builder;
        Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW,
        		Uri.parse("geo:0,0?q="));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		
		

		// Build notification
		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("")
				.setContentText("")
				.setContentIntent(contentIntent)
				.addAction(R.drawable.golden_pie_logo,
						"", contentIntent);
		if (myProximitySensor != null) {
			// use_bat defaults to true; each click commits the new state and enables or disables
			// the threshold spinner and its labels to match.
			sbBattary.setChecked(settingsReader.getBoolean("use_bat", true));
			sbBattary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					settingsWriter.putBoolean("use_bat", ((CheckBox) v).isChecked());
				 	settingsWriter.commit();
		             if (settingsReader.getBoolean("use_bat",true)) {
		            	 sbBattery1.setEnabled(true);
							TextView07.setEnabled(true);
							TextView05.setEnabled(true);
							TextView07.setTypeface(Roboto);
		             } else {
		            	 sbBattery1.setEnabled(false);
							TextView07.setEnabled(false);
							TextView05.setEnabled(false);
							TextView07.setTypeface(Roboto);
		             }
				}

			});
			// The position is saved under levels, and the threshold is parsed from the selected
			// item's text, so each entry must be a whole number or parseInt throws
			// NumberFormatException. Example: picking an item that reads "20" sets threshold to
			// 20.
			sbBattery1.setSelection(settingsReader.getInt("levels",0));
			threshold = Integer.parseInt(sbBattery1.getSelectedItem().toString());
			sbBattery1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					settingsWriter.putInt("levels", position);
					settingsWriter.commit();
					threshold = Integer.parseInt(sbBattery1.getSelectedItem().toString());
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// The switch shows whether the service is running now, not the saved service_running
			// value.
			cbServiceRunning.setChecked(ServiceHelper.isServiceRunning(this));
			cbServiceRunning.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// buildUpdate runs first and sets the switch to the opposite of the service's
					// current state, so the message, the saved value and the toggle below all
					// follow that state. Example: with the service running, the switch ends
					// unchecked, service_stopped shows and the service is stopped.
					Crouton.clearCroutonsForActivity(Main.this);
					buildUpdate();
					if (cbServiceRunning.isChecked()){
						Crouton.makeText(Main.this, R.string.service_started, Style.CONFIRM).show();
					}
					else{
						Crouton.makeText(Main.this, R.string.service_stopped, Style.ALERT).show();
					}
					settingsWriter.putBoolean("service_running",
							((Switch) v).isChecked());
					settingsWriter.commit();
					ServiceHelper.toggleService(getApplicationContext(),((Switch) v).isChecked());
		            
				}
			});
			// Saves the chosen control mode by position, then calls toggleService with the
			// switch's current state.
			spinner_control.setSelection(settingsReader.getInt("control", 0));
			spinner_control.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int mode, long arg3) {
					settingsWriter.putInt("control", mode);
					settingsWriter.commit();
					ServiceHelper.toggleService(getApplicationContext(),
							cbServiceRunning.isChecked());
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// After a change, only a running service is toggled, so changing the icon option never
			// starts a stopped service.
			cbShowIcon.setChecked(settingsReader.getBoolean("show_icon", true));
			cbShowIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					settingsWriter.putBoolean("show_icon",
							((CheckBox) v).isChecked());
					settingsWriter.commit();
				
					if (ServiceHelper.isServiceRunning(getApplicationContext()))
						ServiceHelper.toggleService(getApplicationContext(),cbServiceRunning.isChecked());
				}
			});
			// auto_start is read by the boot receiver; here it is only saved.
			cbAutoStart.setChecked(settingsReader.getBoolean("auto_start", true));
			cbAutoStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					settingsWriter.putBoolean("auto_start",
							((CheckBox) v).isChecked());
					settingsWriter.commit();
				}
			});
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.share);
		
		// Share needs ShareActionProvider, which exists from API 14; older releases hide the item.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mShareActionProvider = (ShareActionProvider) item.getActionProvider();
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(mShareIntent);
			}
		} else { 
			item.setVisible(false);
		}

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
		}
		else if (id == R.id.help_translate) {
			Uri url = Uri.parse("http://crowdin.net/project/pocket-screen-lock");
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			startActivity(intent);
		}
		else if (id==R.id.add_review){
			Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.ralrirel.psl&reviewId=0");
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			startActivity(intent);
		}
		// Home relaunches this screen with FLAG_ACTIVITY_CLEAR_TOP, which closes activities above
		// an existing instance, such as About, instead of stacking a new copy.
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exits only on a second press within 2000 ms of the last one. Example: presses at 10000 and
	 * 11500 ms exit, since 10000 + 2000 > 11500; a press at 12500 would only show the toast again.
	 * Every press records its time.
	 */
	public void onBackPressed() {
		if (back_pressed + 2000 > System.currentTimeMillis())
			super.onBackPressed();
		else
			Toast.makeText(getBaseContext(), R.string.exit,
					Toast.LENGTH_SHORT).show();
		back_pressed = System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		// Analytics start only when the analytics_enabled resource is true.
		if (getResources().getBoolean(R.bool.analytics_enabled)) {
			EasyTracker.getInstance().activityStart(this);
			EasyTracker.getTracker().sendView("PSL");
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// activityStop runs whatever that flag says; an IllegalArgumentException from it is
		// ignored so super.onStop still runs.
		try {
			EasyTracker.getInstance().activityStop(this);
		} catch (IllegalArgumentException th) {
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is ignored so super.onDestroy still runs.
		Crouton.cancelAllCroutons();
		try{
			unregisterReceiver(batteryInfoReceiver);
		}catch(IllegalArgumentException li){}
		super.onDestroy();
	}


	public void onDismissScreen(Ad d) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		// When the banner fails, a tappable image that opens a promo page is added to ad_table
		// once; exist stops repeated failures from adding more copies.
		if (!exist) {
			skid = new ImageView(this);
			skid.setImageResource(R.drawable.skid);
			ad_table.addView(skid);
			exist = true;
			skid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri url = Uri.parse("https://promo.example/");
					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					startActivity(intent);

				}
			});
		}

	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		// Leaving the app through the ad removes the fallback image, if it is shown.
		if (exist) {
			ad_table.removeView(skid);
			exist = false;
		}

	}


	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad arg0) {
		// A loaded banner takes the place of the fallback image.
		if (exist) {
			ad_table.removeView(skid);
			exist = false;
		}

	}
	private void setlayout() {
		// The banner is added to ad_table and starts loading at once; the Ad callbacks above
		// handle the outcome.
		adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");

		adView.setGravity(Gravity.CENTER | Gravity.TOP);
		adView.setAdListener(this);
		ad_table = (TableLayout) findViewById(R.id.ad_table);
		ad_table.addView(adView);
		AdRequest adRequest = new AdRequest();

		adView.loadAd(adRequest);
		Roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-MediumItalic.ttf");


		findViewById(R.id.mainLayout).requestFocus();
		mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no proximity sensor. That null decides
		// the disabled layout below and whether runMain and the battery receiver do anything.
		myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Registered here and unregistered in onDestroy.
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		textView1 = (TextView) findViewById(R.id.textView1);
		textView10 = (TextView) findViewById(R.id.TextView10);
		textView01 = (TextView) findViewById(R.id.TextView01);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView09 = (TextView) findViewById(R.id.TextView09);
		textView08 = (TextView) findViewById(R.id.TextView08);
		textView04 = (TextView) findViewById(R.id.TextView04);
		textView13 = (TextView) findViewById(R.id.TextView13);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView03 = (TextView) findViewById(R.id.TextView03);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView06 = (TextView) findViewById(R.id.TextView06);
		TextView11 = (TextView) findViewById(R.id.TextView11);
		cbAutoStart = (CheckBox) findViewById(R.id.cbAutoStart);
		spinner_control = (Spinner) findViewById(R.id.spinner_control);
		cbServiceRunning = (Switch) findViewById(R.id.cbServiceRunning);
		cbShowIcon = (CheckBox) findViewById(R.id.cbShowIcon);
		TextView07 = (TextView) findViewById(R.id.TextView07);
		TextView05 = (TextView) findViewById(R.id.TextView05);
		sbBattery1 = (Spinner) findViewById(R.id.sbBattery1);
		sbBattary = (CheckBox) findViewById(R.id.sbBattary);
		TextView11.setTypeface(Roboto);
		textView3.setTypeface(Roboto);
		textView01.setTypeface(Roboto);
		textView09.setTypeface(Roboto);
		textView04.setTypeface(Roboto);
		textView5.setTypeface(Roboto);
		textView2.setTypeface(Bold);
		textView06.setTypeface(Bold);
		cbServiceRunning.setTypeface(Roboto);
		// Both branches set the same font; only the enabled state follows use_bat, which defaults
		// to true.
		if(settingsReader.getBoolean("use_bat",true)){
			sbBattery1.setEnabled(true);
			TextView07.setEnabled(true);
			TextView05.setEnabled(true);
			TextView07.setTypeface(Roboto);
		 } else {
			 sbBattery1.setEnabled(false);
			TextView07.setEnabled(false);
			TextView05.setEnabled(false);
			TextView07.setTypeface(Roboto);
		 }
		// Without a proximity sensor, every setting control and its labels are disabled and the
		// device lines show the unsupported texts; otherwise they show the supported texts, each
		// case with its own text colors.
		if (myProximitySensor == null) {
			cbShowIcon.setEnabled(false);
			cbServiceRunning.setEnabled(false);
			cbAutoStart.setEnabled(false);
			spinner_control.setEnabled(false);
			textView1.setEnabled(false);
			textView10.setEnabled(false);
			textView01.setEnabled(false);
			textView09.setEnabled(false);
			textView08.setEnabled(false);	
			textView04.setEnabled(false);
			textView13.setEnabled(false);
			TextView07.setEnabled(false);
			TextView05.setEnabled(false);
			textView5.setEnabled(false);
			sbBattary.setEnabled(false);
			sbBattery1.setEnabled(false);
			// Joins the device label, manufacturer, model, OS label, release number and the
			// support text with spaces.
			textView3.setText(getResources().getString(R.string.device) + " "
					+ Build.MANUFACTURER + " "
					+ Build.MODEL + " " + getResources().getString(R.string.androidOS)
					+ " " + Build.VERSION.RELEASE + " "
					+ getResources().getString(R.string.unsupport));
			textView03.setText(getResources().getString(R.string.device) + " "
					+ getResources().getString(R.string.unsupport_about));
			textView3.setTextColor(Color.parseColor("#cc0000"));
			textView03.setTextColor(Color.parseColor("#ff4444"));
		}else{
			textView3.setText(getResources().getString(R.string.device) + " "
					+ Build.MANUFACTURER + " "
					+ Build.MODEL + " " + getResources().getString(R.string.androidOS)
					+ " " + Build.VERSION.RELEASE + " "
					+ getResources().getString(R.string.support));
			textView03.setText(getResources().getString(R.string.device) + " "
					+ getResources().getString(R.string.support_about));
			textView03.setTextColor(Color.parseColor("#99cc00"));
			textView3.setTextColor(Color.parseColor("#669900"));
		}
		}
		/**
		 * Sets the widget image and the switch from whether the service is running before the
		 * toggle. A stopped service gets the on image, a checked switch and service_running true;
		 * a running one gets the reverse. The views then replace the layout of every MyWidget
		 * instance.
		 */
		private void buildUpdate(){
			RemoteViews
			remoteViews = new RemoteViews(getPackageName(),
					R.layout.widget);
			if (!ServiceHelper.isServiceRunning(getApplicationContext())){
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.on);
				cbServiceRunning.setChecked(true);
				settingsWriter.putBoolean("service_running",true);
				settingsWriter.commit();
			}
			else{
				remoteViews.setImageViewResource(R.id.imageView1, R.drawable.off);
				cbServiceRunning.setChecked(false);
				settingsWriter.putBoolean("service_running",false);
				settingsWriter.commit();
			}
			// The views replace the widget's whole, so they carry its tap as well.
			remoteViews.setOnClickPendingIntent(R.id.imageView1, PendingIntent.getBroadcast(this, 0,
					new Intent(this, MyWidget.class).setAction("ActionReceiverWidget"), 0));
			ComponentName myWidget = new ComponentName(this, MyWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(myWidget, remoteViews);
			
	} 
}
