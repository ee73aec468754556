/*
 * Builds one RemoteViews from the luncher_widget layout, whose widget_icon tap opens Main, and
 * applies that same view to every widget id passed to each update.
 */
package com.ralnotia.pool;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LuncherWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.luncher_widget);

		Intent intent = new Intent();
		intent.setClass(context, Main.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before making a new one,
		// so each update installs a fresh one.
		views.setOnClickPendingIntent(R.id.widget_icon,
				PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));

		// Apply the same view to each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			// An empty id array leaves the loop unrun, so no widget is updated.
			int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

	}

}
