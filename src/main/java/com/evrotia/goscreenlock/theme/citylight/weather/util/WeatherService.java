package com.evrotia.goscreenlock.theme.citylight.weather.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.evrotia.goscreenlock.theme.citylight.common.WeatherController;
import com.evrotia.goscreenlock.theme.citylight.weather.helper.TemperatureConverter;

import java.util.Locale;

/**
 * 主题自己的天气服务：按需取天气并广播给锁屏视图。
 */
public class WeatherService extends Service implements WeatherController.Callback {
	/** Saved weather older than this is fetched again on a non-forced refresh. */
	static final long STALE_TIME = 60 * 60 * 1000;

	private final BroadcastReceiver reflushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			refresh(intent.getBooleanExtra("weather_isforce_reflush", false));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("com.evrotia.goscreenlock.theme.citylight.weatherreflush");
		// The request comes from RootView in the host app, so from Android 13 on the receiver is
		// registered as exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(reflushReceiver, filter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(reflushReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		refresh(false);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(reflushReceiver);
		super.onDestroy();
	}

	/**
	 * A forced refresh always fetches; otherwise only when the saved weather is missing or stale.
	 */
	private void refresh(final boolean force) {
		WeatherFetcher fetcher = new WeatherFetcher(this);
		WeatherInfo saved = fetcher.loadWeather();
		if (!force && saved != null && System.currentTimeMillis() - saved.getUpdateTime() < STALE_TIME) {
			return;
		}
		String cityId = PrefsHelper.getLocationMode(this) == 1 ? null : PrefsHelper.getSelectedCity(this).getCityId();
		WeatherController.getInstance().fetch(fetcher, cityId, this);
	}

	@Override
	public void onWeather(final WeatherInfo info, final String error) {
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.citylight.weatherdfilter");
		intent.putExtra("issucced", info != null);
		intent.putExtra("msg", info != null ? "" : error);
		if (info != null) {
			// The same unit rule as RootView: 2 forces Celsius, 0 is Celsius unless the language
			// is English.
			int tempUnit = PrefsHelper.getTemperatureUnit(this);
			boolean celsius = tempUnit == 2
					|| (tempUnit == 0 && !Locale.getDefault().getLanguage().equalsIgnoreCase("en"));
			intent.putExtra("cityname", info.getCityName());
			intent.putExtra("type", info.getWeatherType());
			intent.putExtra("curr", celsius ? TemperatureConverter.toCelsius(info.getCurrentTemperature()) : info.getCurrentTemperature());
			intent.putExtra("high", celsius ? TemperatureConverter.toCelsius(info.getHighTemperature()) : info.getHighTemperature());
			intent.putExtra("low", celsius ? TemperatureConverter.toCelsius(info.getLowTemperature()) : info.getLowTemperature());
			intent.putExtra("unit", celsius ? "°C" : "°F");
		}
		sendBroadcast(intent);
	}
}
