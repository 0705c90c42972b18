/*
 * Fetches weather over HTTP from the server address in resources and parses the JSON reply into a
 * WeatherInfo stamped with the current time. It saves every field to the theme's shared
 * preferences, so loadWeather can rebuild the last result without the network. fetchWeather blocks
 * and throws on network, HTTP or JSON errors. loadWeather only reads preferences and returns null
 * until a fetch has been saved.
 */
package com.evrotia.goscreenlock.theme.citylight.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.goscreenlock.theme.citylight.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 从天气服务器取天气，并保存最近一次的结果。
 */
public final class WeatherFetcher {
	private final Context context;

	public WeatherFetcher(final Context context) {
		this.context = context;
	}

	/**
	 * @return the weather last fetched and saved, or null when there is none
	 */
	public WeatherInfo loadWeather() {
		SharedPreferences prefs = PrefsHelper.getPrefs(context);
		// weather_time marks a saved fetch; without it the defaults below would build a record no
		// server sent.
		if (!prefs.contains("weather_time")) {
			return null;
		}
		return new WeatherInfo(prefs.getString("weather_cityid", ""), prefs.getString("weather_cityname", ""),
				prefs.getInt("weather_type", 1), prefs.getFloat("weather_curr", 0), prefs.getFloat("weather_high", 0),
				prefs.getFloat("weather_low", 0), prefs.getLong("weather_time", 0));
	}

	/**
	 * Asks the server set in R.string.weather_server for the city, or, with no city id, for the
	 * city the server locates the caller in; saves the answer for loadWeather. Blocks: call it off
	 * the main thread.
	 */
	public WeatherInfo fetchWeather(final String cityId) throws IOException, JSONException {
		String address = context.getString(R.string.weather_server);
		// A null or empty id sends no query, so the server chooses the city. URLEncoder escapes
		// the id, so "a b" becomes ?city=a+b.
		if (cityId != null && cityId.length() > 0) {
			address += "?city=" + URLEncoder.encode(cityId, "UTF-8");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// getResponseCode sends the request; any status other than 200 counts as a failure.
			boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			// On an error status the body comes from the error stream, which is null when the
			// server sent no body.
			InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			JSONObject json = new JSONObject(read(in));
			if (!ok) {
				// The reply's JSON "error" text becomes the message, falling back to the status,
				// such as "HTTP 404". A body that is not JSON throws JSONException first.
				throw new IOException(json.optString("error", "HTTP " + connection.getResponseCode()));
			}
			// getString, getInt and getDouble throw JSONException on a missing field, so a partial
			// reply saves nothing.
			WeatherInfo info = new WeatherInfo(json.getString("cityid"), json.getString("cityname"),
					json.getInt("type"), (float) json.getDouble("curr"), (float) json.getDouble("high"),
					(float) json.getDouble("low"), System.currentTimeMillis());
			// commit writes synchronously on this background thread, so the result is saved before
			// it is returned.
			PrefsHelper.getPrefs(context).edit()
					.putString("weather_cityid", info.getCityId())
					.putString("weather_cityname", info.getCityName())
					.putInt("weather_type", info.getWeatherType())
					.putFloat("weather_curr", info.getCurrentTemperature())
					.putFloat("weather_high", info.getHighTemperature())
					.putFloat("weather_low", info.getLowTemperature())
					.putLong("weather_time", info.getUpdateTime())
					.commit();
			return info;
		} finally {
			// Runs even when reading or parsing throws.
			connection.disconnect();
		}
	}

	private static String read(final InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped; raw line breaks can only fall between JSON tokens, so
				// parsing is unaffected.
				sb.append(line);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}
}
