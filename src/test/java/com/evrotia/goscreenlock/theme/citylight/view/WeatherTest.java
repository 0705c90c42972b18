/*
 * Tests the theme's weather path with Robolectric against an in-process HTTP server bound to the
 * port named in the weather_server resource. The server counts requests and answers city c1 as
 * Lyon, a request with no query as Oslo, and anything else with a 404 error body. Tests start the
 * root view through Host, start WeatherService from the intent the view queued, then idle the main
 * looper until the service's broadcasts arrive. They then check the view texts, the broadcast
 * extras, the saved weather and its location rules, and the unit choice.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.citylight.R;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherFetcher;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherInfo;
import com.evrotia.goscreenlock.theme.citylight.weather.util.WeatherService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Action of the service's weather broadcasts; weatherBroadcasts keeps only intents with it.
	 */
	private static final String WEATHER = "com.evrotia.goscreenlock.theme.citylight.weatherdfilter";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts every /weather hit, so a test can assert how many fetches really happened.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	/** A weather server on the port the theme asks: Lyon for city c1, Oslo where it locates. */
	@Before
	public void startServer() throws Exception {
		// Takes only the port from the theme's own server address, so the fetcher reaches this
		// loopback server without any change to the app.
		int port = new URL(app.getString(R.string.weather_server)).getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/weather", exchange -> {
			requests.incrementAndGet();
			// A request without a query string yields a null query, which String.valueOf turns
			// into "null", so the second branch matches exactly the locate request.
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			String body = query.equals("city=c1") ? "{\"cityid\":\"c1\",\"cityname\":\"Lyon\",\"type\":3,\"curr\":50,\"high\":59,\"low\":41}"
					: query.equals("null") ? "{\"cityid\":\"c9\",\"cityname\":\"Oslo\",\"type\":5,\"curr\":23,\"high\":32,\"low\":14}"
					: "{\"error\":\"unknown city\"}";
			byte[] bytes = body.getBytes("UTF-8");
			// Any body holding "error" is sent as 404; the length is the UTF-8 byte count, not the
			// character count.
			exchange.sendResponseHeaders(body.contains("error") ? 404 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Zero delay frees the port at once, so the next test's setup can bind it again.
		server.stop(0);
	}

	/**
	 * commit writes synchronously, so the next Host.start already reads these values.
	 */
	private void prefs(final int locationMode, final String cityId, final int locateState) {
		app.getSharedPreferences("citylight_weather", 0).edit().putInt("location_mode", locationMode)
				.putString("city_id", cityId).putInt("locate_state", locateState).commit();
	}

	private ServiceController<WeatherService> startService() {
		// Takes the intent the view queued and checks it targets WeatherService; the service is
		// then built from it so its extras reach startCommand.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(WeatherService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(WeatherService.class, intent).create().startCommand(0, 1);
	}

	private List<Intent> weatherBroadcasts() {
		List<Intent> weather = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (WEATHER.equals(intent.getAction())) {
				weather.add(intent);
			}
		}
		return weather;
	}

	/** Runs the main looper until the weather service has broadcast count times. */
	private Intent awaitWeather(final int count) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds, because the HTTP fetch completes off the
		// main thread. count is 1-based, so count 2 returns the broadcast at index 1.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> weather = weatherBroadcasts();
			if (weather.size() >= count) {
				return weather.get(count - 1);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no weather broadcast " + count);
	}

	private static List<String> weatherTexts(final RootView root) {
		return Host.texts(Host.child(root, Host.WEATHER));
	}

	@Test
	public void hostWeatherShowsOnTheWeatherView() {
		Bundle bundle = Host.bundle();
		bundle.putBoolean("isweatherserviceopened", true);
		bundle.putString("cityname", "Paris");
		bundle.putInt("weathertype", 2);
		RootView root = Host.start(bundle);
		// With the host's weather service open, the theme starts no service of its own.
		assertNull(shadowOf(app).getNextStartedService());
		List<String> texts = weatherTexts(root);
		assertTrue(texts.toString(), texts.contains("Paris") && texts.contains("Sunny"));

		Bundle extras = new Bundle();
		extras.putString("type", "weather");
		extras.putString("cityname", "Rome");
		extras.putInt("weathertype", 8);
		// A monitor bundle of type "weather" replaces the shown city and condition; type 8 shows
		// as Rainy.
		root.onMonitor(extras);
		texts = weatherTexts(root);
		assertTrue(texts.toString(), texts.contains("Rome") && texts.contains("Rainy"));
	}

	@Test
	public void ownWeatherIsFetchedSavedAndShown() throws Exception {
		RootView root = Host.start(Host.bundle());
		// "--" is what the view shows before any weather is known.
		assertTrue(weatherTexts(root).contains("--"));
		ServiceController<WeatherService> service = startService();
		Intent weather = awaitWeather(1);
		assertTrue(weather.getBooleanExtra("issucced", false));
		List<String> texts = weatherTexts(root);
		assertTrue(texts.toString(), texts.contains("Oslo") && texts.contains("Snowy"));

		// A forced refresh followed by destroy: the stop is checked, and after waiting only the
		// first broadcast exists, so a result arriving after release is not broadcast.
		root.reflushWeatherInfo(true);
		shadowOf(Looper.getMainLooper()).idle();
		root.onDestroy();
		assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a result after release", 1, weatherBroadcasts().size());
		service.destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

		// A fresh view shows the Oslo weather saved by the earlier fetch.
		texts = weatherTexts(Host.start(Host.bundle()));
		assertTrue("saved weather at start: " + texts, texts.contains("Oslo"));
	}

	@Test
	public void savedWeatherFollowsTheLocationRules() throws Exception {
		// Fetches and saves Lyon's weather. In mode 0 it shows only when city_id matches c1,
		// ignoring case ("C1" does), and in mode 1 only while locate_state is 0.
		new WeatherFetcher(app).fetchWeather("c1");
		prefs(0, "c2", 0);
		assertFalse(weatherTexts(Host.start(Host.bundle())).contains("Lyon"));
		prefs(0, "C1", 0);
		assertTrue(weatherTexts(Host.start(Host.bundle())).contains("Lyon"));
		prefs(1, "", 1);
		assertFalse(weatherTexts(Host.start(Host.bundle())).contains("Lyon"));
		prefs(1, "", 0);
		assertTrue(weatherTexts(Host.start(Host.bundle())).contains("Lyon"));
	}

	@Test
	public void serviceBroadcastsUnderTheUnitRule() {
		WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
		WeatherInfo info = new WeatherInfo("c1", "Lyon", 3, 50, 59, 41, 0);
		Locale locale = Locale.getDefault();
		// Each case is unit pref, locale, expected unit, expected curr. Pref 2 forces °C and 1
		// forces °F, while 0 follows the locale. 50 °F becomes (50 − 32) × 5 / 9 = 10 °C.
		Object[][] cases = { { 2, Locale.ENGLISH, "°C", 10f }, { 1, Locale.FRENCH, "°F", 50f },
				{ 0, Locale.ENGLISH, "°F", 50f }, { 0, Locale.FRENCH, "°C", 10f } };
		try {
			for (Object[] c : cases) {
				app.getSharedPreferences("citylight_weather", 0).edit().putInt("temperature_unit", (Integer) c[0]).commit();
				Locale.setDefault((Locale) c[1]);
				service.onWeather(info, null);
				List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
				// Only the newest broadcast belongs to this case; earlier cases' intents stay in
				// the list.
				Intent intent = broadcasts.get(broadcasts.size() - 1);
				assertEquals(c[2], intent.getStringExtra("unit"));
				assertEquals((Float) c[3], intent.getFloatExtra("curr", 0), 0.01f);
				assertEquals("Lyon", intent.getStringExtra("cityname"));
			}
		} finally {
			// The default locale is JVM-wide, so it is restored even when an assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void onlyAForcedRefreshFetchesFreshWeather() throws Exception {
		RootView root = Host.start(Host.bundle());
		startService();
		awaitWeather(1);
		root.onPause();
		shadowOf(Looper.getMainLooper()).idle();
		root.reflushWeatherInfo(true);
		shadowOf(Looper.getMainLooper()).idle();
		// After pause, the forced refresh must still fetch; a count of 2 means the first load and
		// this refresh hit the server, with nothing else.
		awaitWeather(2);
		assertEquals(2, requests.get());
	}

	@Test
	public void aFailedFetchIsBroadcastAndNotShown() throws Exception {
		// An unknown city makes the server answer 404, so the broadcast carries issucced false and
		// the server's error text, and the view keeps "--".
		prefs(0, "nowhere", 0);
		RootView root = Host.start(Host.bundle());
		startService();
		Intent weather = awaitWeather(1);
		assertFalse(weather.getBooleanExtra("issucced", true));
		assertEquals("unknown city", weather.getStringExtra("msg"));
		assertTrue(weatherTexts(root).contains("--"));
	}
}
