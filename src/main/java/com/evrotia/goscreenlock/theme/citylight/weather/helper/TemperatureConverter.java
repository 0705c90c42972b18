/*
 * The unit conversion used for weather temperatures; for example, 77 °F becomes (77 - 32) * 5 / 9
 * = 25 °C, and float arithmetic keeps fractions.
 */
package com.evrotia.goscreenlock.theme.citylight.weather.helper;

/**
 * 温度单位换算。
 */
public final class TemperatureConverter {
	private TemperatureConverter() {
	}

	/** 华氏转摄氏 */
	public static float toCelsius(final float fahrenheit) {
		return (fahrenheit - 32) * 5 / 9;
	}
}
