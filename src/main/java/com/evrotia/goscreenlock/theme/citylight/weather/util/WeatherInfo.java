/*
 * Immutable record of one weather reading: city id and name, a weather type code, current, high
 * and low temperatures in Fahrenheit, and the time of the fetch. WeatherFetcher builds it either
 * from a server reply or from saved preferences.
 */
package com.evrotia.goscreenlock.theme.citylight.weather.util;

/**
 * 一次取得的天气，温度为华氏。
 */
public final class WeatherInfo {
	private final String cityId;
	private final String cityName;
	private final int weatherType;
	private final float currentTemperature;
	private final float highTemperature;
	private final float lowTemperature;
	/**
	 * Set from System.currentTimeMillis on a live fetch, or restored from preferences, and
	 * compared with the current time to judge staleness.
	 */
	private final long updateTime;

	public WeatherInfo(final String cityId, final String cityName, final int weatherType,
			final float current, final float high, final float low, final long updateTime) {
		this.cityId = cityId;
		this.cityName = cityName;
		this.weatherType = weatherType;
		currentTemperature = current;
		highTemperature = high;
		lowTemperature = low;
		this.updateTime = updateTime;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	/** 1 to 8 as WeatherView shows them: n/a, sunny, cloudy, overcast, snowy, fog, rainy, thunderstorm. */
	public int getWeatherType() {
		return weatherType;
	}

	public float getCurrentTemperature() {
		return currentTemperature;
	}

	public float getHighTemperature() {
		return highTemperature;
	}

	public float getLowTemperature() {
		return lowTemperature;
	}

	/** When it was fetched, in milliseconds. */
	public long getUpdateTime() {
		return updateTime;
	}
}
