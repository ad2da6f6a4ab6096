/*
 * Home-screen widget provider that, on each update, makes the button in every listed widget launch
 * this package's launch activity. For each id it builds a fresh RemoteViews from the widget
 * layout, attaches the click intent and pushes it through the AppWidgetManager. onReceive only
 * defers to the base class, which routes update broadcasts to onUpdate.
 */
package com.jalrator.shootbubble.adc.ext;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalrator.shootbubble.R;

public class GameForWidgetProvider extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {

			String pkgname = context.getPackageName();
			Intent mainAction = context.getPackageManager()
					.getLaunchIntentForPackage(pkgname);
			// Clear-top plus single-top brings an existing instance of the launch activity forward
			// instead of stacking a new one.
			mainAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one PendingIntent,
			// refreshed on each call.
			PendingIntent launchIntent = PendingIntent.getActivity(context, 0,
					mainAction, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.adcommon_widget);
			updateViews.setOnClickPendingIntent(R.id.launcher_btn, launchIntent);
			appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		}
	}
}
