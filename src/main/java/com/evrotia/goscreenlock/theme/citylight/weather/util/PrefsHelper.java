package com.evrotia.goscreenlock.theme.citylight.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 主题的天气设置。默认自动定位，所以不做设置也能显示天气。
 */
public final class PrefsHelper {
	private static final String PREFS_NAME = "citylight_weather";

	private PrefsHelper() {
	}

	static SharedPreferences getPrefs(final Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 0: Celsius unless the language is English, 1: Fahrenheit, 2: Celsius. */
	public static int getTemperatureUnit(final Context context) {
		return getPrefs(context).getInt("temperature_unit", 0);
	}

	/** 1: locate automatically; otherwise the selected city. */
	public static int getLocationMode(final Context context) {
		return getPrefs(context).getInt("location_mode", 1);
	}

	/** Above 0 the saved weather is not for the current location. */
	public static int getLocateState(final Context context) {
		return getPrefs(context).getInt("locate_state", 0);
	}

	public static City getSelectedCity(final Context context) {
		return new City(getPrefs(context).getString("city_id", ""));
	}
}
