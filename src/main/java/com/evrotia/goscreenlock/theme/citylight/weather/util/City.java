/*
 * Wraps the chosen city's id, which is empty when preferences hold none.
 */
package com.evrotia.goscreenlock.theme.citylight.weather.util;

/**
 * 用户选定的城市。
 */
public final class City {
	private final String cityId;

	public City(final String id) {
		cityId = id;
	}

	public String getCityId() {
		return cityId;
	}
}
