/*
 * Copies four balance strings carried as intent extras into the widget layout, then applies that
 * one view set to every widget id listed in the same intent.
 */
package com.zalvebex.balancestatus;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class SimpleWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only broadcasts that carry the balance extras are handled. Because the base class's
		// dispatch is not called, other widget broadcasts do nothing here.
		if (intent.hasExtra("InternetValue"))
		{
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_widget);
			views.setTextViewText(R.id.BalanceValue, intent.getStringExtra("InternetValue"));
			views.setTextViewText(R.id.ValueWiFi, intent.getStringExtra("WiFiValue"));
			views.setTextViewText(R.id.ValueCall, intent.getStringExtra("CallValue"));
			views.setTextViewText(R.id.ValueSMS, intent.getStringExtra("SMSValue"));
			AppWidgetManager.getInstance(context).updateAppWidget(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS), views);
		}
	}
}
