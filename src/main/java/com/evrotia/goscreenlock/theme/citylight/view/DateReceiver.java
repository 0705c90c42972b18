/*
 * Redraws the given WeatherView on every broadcast it receives, so the clock and date drawn there
 * are recomputed from the current time.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 时间或日期变化时重绘时钟和日期。
 */
final class DateReceiver extends BroadcastReceiver {
	private final WeatherView view;

	DateReceiver(final WeatherView weatherView) {
		view = weatherView;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// WeatherView registers this for ACTION_TIME_TICK and ACTION_DATE_CHANGED only.
		view.invalidate();
	}
}
