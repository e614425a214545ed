/*
 * Home-screen widget provider that wires one button to open WidgetActivity. On each update it
 * builds a RemoteViews from the appwidget_provider layout, attaches a PendingIntent to btn_widget,
 * and pushes that view to the provider's instances.
 */
package com.ixvolix.photomaker.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.WidgetActivity;

public class SquareWidget extends AppWidgetProvider {

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PendingIntent pendingIntent;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
        Intent intent = new Intent(context, WidgetActivity.class);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1 and this
        // intent, so each update hands the button a new one.
        pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.btn_widget, pendingIntent);

        // Updates every instance of this provider at once, so appWidgetIds is never read.
        ComponentName componentName = new ComponentName(context, SquareWidget.class);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    public void onDisabled(Context context) {
    }

    public void onEnabled(Context context) {
    }
}
