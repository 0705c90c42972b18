/*
 * Passes a weather broadcast's extras to RootView.pushWeather, but only when its issucced flag is
 * true; failed broadcasts, or those without the flag, are dropped.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 把天气服务广播的天气交给锁屏视图。
 */
final class WeatherReceiver extends BroadcastReceiver {
	private final RootView rootView;

	WeatherReceiver(final RootView view) {
		rootView = view;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getBooleanExtra("issucced", false)) {
			rootView.pushWeather(intent.getExtras());
		}
	}
}
