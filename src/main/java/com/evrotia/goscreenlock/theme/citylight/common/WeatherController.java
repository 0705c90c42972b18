/*
 * Runs weather fetches one at a time on one background thread of a shared instance, and posts each
 * result to the main looper. There the callback runs unless release has been called. getInstance
 * creates the instance lazily. release clears the shared slot, so the next getInstance builds a
 * new instance with a new executor, and it shuts the old executor down.
 */
package com.evrotia.goscreenlock.theme.citylight.common;

import android.os.Handler;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherFetcher;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程取天气，结果回到主线程。release 之后不再有结果送达。
 */
public final class WeatherController {
	/** 取天气的结果：成功时 info 不为 null，失败时 error 为原因 */
	public interface Callback {
		void onWeather(WeatherInfo info, String error);
	}

	private static WeatherController instance;

	/**
	 * A single thread, so fetches queued by several callers run in order, one after another.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Read on the main thread by posted results; volatile so that a write from another thread is
	 * seen there.
	 */
	private volatile boolean released;

	private WeatherController() {
	}

	public static synchronized WeatherController getInstance() {
		if (instance == null) {
			instance = new WeatherController();
		}
		return instance;
	}

	/**
	 * Fetches the city's weather (null: the located city) and hands the result to the callback on
	 * the main thread.
	 */
	public void fetch(final WeatherFetcher fetcher, final String cityId, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				WeatherInfo info = null;
				String error = null;
				try {
					info = fetcher.fetchWeather(cityId);
				} catch (Exception e) {
					// String.valueOf turns a null message into the text "null", so a failure
					// always reaches the callback with a non-null error.
					error = String.valueOf(e.getMessage());
				}
				final WeatherInfo result = info;
				final String message = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!released) {
							callback.onWeather(result, message);
						}
					}
				});
			}
		});
	}

	public void release() {
		synchronized (WeatherController.class) {
			// Clears the slot only if it still points here, so releasing an older instance cannot
			// drop a newer one.
			if (instance == this) {
				instance = null;
			}
		}
		released = true;
		// shutdownNow interrupts a fetch in progress; after this, fetch on this instance makes
		// execute throw RejectedExecutionException.
		executor.shutdownNow();
	}
}
