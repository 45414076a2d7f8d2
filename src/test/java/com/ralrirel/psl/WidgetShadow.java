/*
 * Extends Robolectric's AppWidgetManager shadow with the update-by-provider overload. It looks up
 * every placed widget id of that provider and passes the ids to the parent shadow's update by id
 * array.
 */
package com.ralrirel.psl;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Robolectric leaves updateAppWidget(ComponentName, ...) out: it updates every placed widget of that provider. */
@Implements(AppWidgetManager.class)
public class WidgetShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // When no widget of the provider is placed, the id array is empty and nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
