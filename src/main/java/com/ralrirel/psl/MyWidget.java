/*
 * Shows the service as an on or off image and toggles it when tapped. A tap sends an
 * "ActionReceiverWidget" broadcast back to this provider. onReceive then starts or stops the
 * service through ServiceHelper, shows a toast and pushes a new image. onUpdate redraws the image
 * from whether the service is running. Both paths attach the same click intent, because the views
 * they push replace the whole widget.
 */
package com.ralrirel.psl;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralrirel.psl.service.utils.ServiceHelper;

public class MyWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);

		Intent active = new Intent(context, MyWidget.class);
		active.setAction("ActionReceiverWidget");
		// Request code 0 and no flags, so the same intent resolves to the same PendingIntent on
		// every update.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
		widgetView.setOnClickPendingIntent(R.id.imageView1, actionPendingIntent);
		

		// Picks the image from whether the service is running at update time.
		if (!ServiceHelper.isServiceRunning(context))  widgetView.setImageViewResource(R.id.imageView1, R.drawable.off);
		else if (ServiceHelper.isServiceRunning(context)){
			widgetView.setImageViewResource(R.id.imageView1, R.drawable.on);
		}
				
		appWidgetManager.updateAppWidget(appWidgetIds, widgetView);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		
		// After a toggle, this is set to the state just requested rather than queried again, so
		// the icon shows the new state right away.
		boolean isActive = ServiceHelper.isServiceRunning(context);
		
		if ("ActionReceiverWidget".equals(action)) {
			if(ServiceHelper.isServiceRunning(context)){
				ServiceHelper.toggleService(context, false);
				Toast.makeText(context, context.getString(R.string.service_stopped),Toast.LENGTH_SHORT).show();
				isActive = false;
			} else if (!ServiceHelper.isServiceRunning(context)) {
				ServiceHelper.toggleService(context, true);
				Toast.makeText(context, context.getString(R.string.service_started),Toast.LENGTH_SHORT).show();
				isActive = true;
			}
		} 
		// For any other action isActive stays the service's state. super.onReceive then sends
		// update broadcasts to onUpdate, which redraws the icon from the real service state.
		pushWidgetUpdate(context.getApplicationContext(), remoteViews, isActive);
		super.onReceive(context, intent);
	}

	public static void pushWidgetUpdate(Context context,
			RemoteViews remoteViews, boolean isActive) {
		// Addressing the provider component updates every placed instance of this widget at once.
		ComponentName myWidget = new ComponentName(context, MyWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// The views replace the widget's whole, so they carry the tap as well.
		Intent active = new Intent(context, MyWidget.class);
		active.setAction("ActionReceiverWidget");
		remoteViews.setOnClickPendingIntent(R.id.imageView1, PendingIntent.getBroadcast(context, 0, active, 0));
		
		if (!isActive) remoteViews.setImageViewResource(R.id.imageView1, R.drawable.off);
		else remoteViews.setImageViewResource(R.id.imageView1, R.drawable.on);
		
		manager.updateAppWidget(myWidget, remoteViews);
	}
}
