/*
 * Hosts the lock screen's weather and clock panel, a FontHolder, and feeds it data from the host's
 * bundles and from broadcasts. Construction updates the screen size, initialises the theme,
 * registers a WeatherReceiver and adds the panel. onStart copies settings into Config, shows
 * weather either from the bundle or from a stored forecast (starting WeatherService in the latter
 * case), and then starts the panel. onMonitor relays later state changes, onPause asks for a
 * weather refresh, and onDestroy unregisters the receiver, stops the service and tears down the
 * panel.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.citylight.common.ThemeInitializer;
import com.evrotia.goscreenlock.theme.citylight.common.WeatherController;
import com.evrotia.goscreenlock.theme.citylight.weather.helper.TemperatureConverter;
import com.evrotia.goscreenlock.theme.citylight.weather.util.PrefsHelper;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherFetcher;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherInfo;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherService;

import java.util.Locale;

/**
 * 实现锁屏视图。
 * 
 */
public class RootView extends FrameLayout {
	/**
	 * Stays registered from construction until onDestroy.
	 */
	private BroadcastReceiver mWeatherReceiver;
	private FontHolder mWeatherPanel;

	public RootView(final Context context) {
		super(context);
		init(context);
	}

	public RootView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 启动界面的函数
	 * 
	 * @param bundle
	 *            包含启动状态信息的对象
	 */
	public void onStart(final Bundle bundle) {
		// A null bundle leaves Config alone and the panel unstarted.
		if (bundle != null) {
			Config.showDate = bundle.getBoolean("isdisplaydate");// 是否显示日期
			Config.dateFormat = bundle.getString("dateformat");
			Config.lockSound = bundle.getBoolean("islocksound");
			Config.unlockSound = bundle.getBoolean("isunlocksound");
			Config.quake = bundle.getBoolean("isquake");
			Config.time24 = bundle.getInt("istime24");
			Config.callState = bundle.getInt("call");
			Config.smsState = bundle.getInt("sms");
			Config.fullScreen = bundle.getBoolean("isfullscreen");
			Config.batteryState = bundle.getInt("batterystate");
			Config.batteryLevel = bundle.getInt("batterylevel");
			// This runs after fullScreen is read, because the computed screen height depends on
			// it.
			Config.updateScreenSize(getContext());

			boolean ret = bundle.getBoolean("isweatherserviceopened");// 天气服务是否已打开
			setBackgroundColor(0xFF23272B);
			
			// When isweatherserviceopened is false, the last stored forecast is shown at once and
			// WeatherService is started; when it is true, the bundle itself carries the weather
			// values.
			if (!ret) {
				WeatherFetcher fetcher = new WeatherFetcher(getContext());
				WeatherInfo info = fetcher.loadWeather();
				if (info != null) {
					String cityName = info.getCityName();
					int weatherType = info.getWeatherType();
					float currTempreture = info.getCurrentTemperature();
					float highTempreture = info.getHighTemperature();
					float lowTempreture = info.getLowTemperature();
					String unit = "°F";
					int tempUnit = PrefsHelper.getTemperatureUnit(getContext());
					// Stored temperatures are treated as Fahrenheit. They are converted when
					// tempUnit is 2, or when it is 0 and the locale language is not English: 0
					// with German gives °C, 0 with English keeps °F, and any other value keeps °F.
					if (tempUnit == 2
							|| (tempUnit == 0 && !Locale.getDefault().getLanguage()
									.equalsIgnoreCase("en"))) {
						currTempreture = TemperatureConverter.toCelsius(currTempreture);
						highTempreture = TemperatureConverter.toCelsius(highTempreture);
						lowTempreture = TemperatureConverter.toCelsius(lowTempreture);
						unit = "°C";
					}
					Log.e("City Light--->>>", "curr =" + currTempreture + "high = " + highTempreture + " low = "
							+ lowTempreture + "unit : " + unit);
					final Bundle extras = new Bundle();
					extras.putBoolean("issucced", true);
					extras.putString("msg", "");
					extras.putString("cityname", cityName);
					extras.putInt("type", weatherType);
					extras.putFloat("curr", currTempreture);
					extras.putFloat("high", highTempreture);
					extras.putFloat("low", lowTempreture);
					extras.putString("unit", unit);
					// A manually chosen city (location mode other than 1) shows the stored
					// forecast only if the forecast is for that city; automatic location shows it
					// only while the locate state is 0 or less.
					boolean autoLocation = PrefsHelper.getLocationMode(getContext()) == 1;
					boolean useCache = PrefsHelper.getLocateState(getContext()) > 0;
					if (!autoLocation) {
						if (PrefsHelper.getSelectedCity(getContext()).getCityId().equalsIgnoreCase(info.getCityId())) {
							pushWeather(extras);
						}
					} else if (!useCache) {
						pushWeather(extras);
					}
				}

				/* 启动天气服务 */
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(getContext(), WeatherService.class);
				getContext().startService(serviceIntent);
			} else {
				applyWeather(bundle);
			}
			mWeatherPanel.start();
		}
	}

	/**
	 * 时钟重新显示到屏幕上的函数
	 */
	public void onResume() {
		// This relies on init, called from both constructors, having created mWeatherPanel.
		mWeatherPanel.resume();
	}

	/**
	 * 时钟停止显示的函数
	 */
	public void onPause() {
		// A non-forced refresh request is broadcast before the panel pauses.
		reflushWeatherInfo(false);
		if (mWeatherPanel != null) {
			mWeatherPanel.pause();
		}
	}

	/**
	 * 时钟不显示时调用的函数
	 */
	public void onStop() {
	}

	public void onDestroy() {
		WeatherController.getInstance().release();
		getContext().unregisterReceiver(mWeatherReceiver);
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(getContext(), WeatherService.class);
		getContext().stopService(serviceIntent);
		if (mWeatherPanel != null) {
			mWeatherPanel.pause();
			mWeatherPanel.destroy();
		}
	}

	/**
	 * 初始化参数
	 * 
	 * @param context
	 *            上下文
	 */
	private void init(final Context context) {
		Config.updateScreenSize(context);
		ThemeInitializer.init(context);
		mWeatherReceiver = new WeatherReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrotia.goscreenlock.theme.citylight.weatherdfilter");
		getContext().registerReceiver(mWeatherReceiver, filter);

		mWeatherPanel = new FontHolder(context);
		addView(mWeatherPanel);
	}

	/**
	 * Reads the bundle's long keys (weathertype, currtemperature and so on), converts units by the
	 * same rule as onStart, and repackages the values under the short keys the panel reads (type,
	 * curr and so on).
	 */
	private void applyWeather(final Bundle bundle) {
		String cityName = bundle.getString("cityname");
		int weatherType = bundle.getInt("weathertype");
		float currTempreture = bundle.getFloat("currtemperature");
		float highTempreture = bundle.getFloat("hightemperature");
		float lowTempreture = bundle.getFloat("lowtemperature");
		String unit = "°F";
		int tempUnit = PrefsHelper.getTemperatureUnit(getContext());
		if (tempUnit == 2
				|| (tempUnit == 0 && !Locale.getDefault().getLanguage()
						.equalsIgnoreCase("en"))) {
			currTempreture = TemperatureConverter.toCelsius(currTempreture);
			highTempreture = TemperatureConverter.toCelsius(highTempreture);
			lowTempreture = TemperatureConverter.toCelsius(lowTempreture);
			unit = "°C";
		}
		final Bundle extras = new Bundle();
		extras.putString("cityname", cityName);
		extras.putInt("type", weatherType);
		extras.putFloat("curr", currTempreture);
		extras.putFloat("high", highTempreture);
		extras.putFloat("low", lowTempreture);
		extras.putString("unit", unit);
		pushWeather(extras);
	}

	final void pushWeather(final Bundle bundle) {
		if (mWeatherPanel != null) {
			mWeatherPanel.updateWeather(bundle);
		}
	}

	/**
	 * The request goes out on its own action string, which differs from the one mWeatherReceiver
	 * listens for.
	 */
	public void reflushWeatherInfo(final boolean isForceReflush) {
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.citylight.weatherreflush");
		Bundle bundle = new Bundle();
		bundle.putBoolean("weather_isforce_reflush", isForceReflush);
		intent.putExtras(bundle);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 实现监测操作的函数
	 * 
	 * @param extras
	 *            包含监听信息的数据对象
	 */
	public void onMonitor(final Bundle extras) {
		// Expects a "type" string. For "weather" the whole bundle goes to applyWeather, so it must
		// carry the long weather keys; the other types read their value from "param".
		String type = extras.getString("type");
		if (type.equals("call")) {
			Config.callState = extras.getInt("param");
		} else if (type.equals("sms")) {
			Config.smsState = extras.getInt("param");
		} else if (type.equals("weather")) {
			applyWeather(extras);
		} else if (type.equals("batterystate")) {
			Config.batteryState = extras.getInt("param");
		} else if (type.equals("batterylevel")) {
			Config.batteryLevel = extras.getInt("param");
		}

		// The panel receives every bundle, including types not matched above.
		mWeatherPanel.monitor(extras);
	}
}
