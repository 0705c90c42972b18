/*
 * Robolectric tests of what the lock screen draws and how it follows the host. They cover
 * start-bundle values reaching Config and the drawn texts, clock format and the date switch,
 * redraws on time broadcasts, monitor events, the lifecycle's effect on animation, receivers and
 * bitmaps, and the next-alarm text. setUp moves the default time zone so that the local hour is
 * 15, and tearDown restores it.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Default zone saved in setUp and restored in tearDown so later tests keep their zone.
	 */
	private TimeZone zone;

	/** A time zone where it is now 15 o'clock, so 24 h and 12 h clocks differ. */
	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// At 09 UTC the offset is 6, giving GMT+6. At 00 UTC it is 15, beyond the +14 limit, so 15
		// - 24 = -9 gives GMT-9, where it is also 15 o'clock.
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// %+d always writes a sign, as in GMT+6 or GMT-9.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void startBundleDrawsTheLockScreen() {
		Bundle bundle = Host.bundle();
		bundle.putInt("call", 1);
		bundle.putInt("sms", 2);
		RootView root = Host.start(bundle);

		// Start values land in Config's static fields.
		assertEquals(80, Config.batteryLevel);
		assertEquals(2, Config.smsState);
		List<String> texts = Host.texts(root);
		// The date is drawn in English as year, month name, day, a comma, then the weekday.
		assertTrue(texts.toString(), texts.contains(new SimpleDateFormat("yyyy MMMM dd,E", Locale.ENGLISH).format(new Date())));
		// The clock is the last text drawn; at 15 o'clock a 24-hour clock starts with "15:".
		assertTrue(texts.toString(), texts.get(texts.size() - 1).startsWith("15:"));
		// The battery percent and the call and sms badge counts are drawn as text.
		assertTrue(texts.toString(), texts.contains("80%") && texts.contains("1") && texts.contains("2"));
	}

	@Test
	public void clockAndDateFollowTheStartBundle() {
		Bundle bundle = Host.bundle();
		bundle.putInt("istime24", 0);
		List<String> texts = Host.texts(Host.child(Host.start(bundle), Host.WEATHER));
		// With istime24 at 0, the 12-hour clock shows 15 o'clock as "03:", zero-padded.
		assertTrue(texts.toString(), texts.get(texts.size() - 1).startsWith("03:"));

		bundle.putBoolean("isdisplaydate", false);
		texts = Host.texts(Host.child(Host.start(bundle), Host.WEATHER));
		assertTrue(texts.toString(), texts.get(texts.size() - 1).startsWith("03:"));
		for (String text : texts) {
			// With the date off, no drawn text contains the comma that the date format uses.
			assertFalse(texts.toString(), text.contains(","));
		}
	}

	@Test
	public void timeTickAndDateChangeRedrawTheClock() {
		View weather = Host.child(Host.start(Host.bundle()), Host.WEATHER);
		for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_DATE_CHANGED }) {
			// Clearing before each broadcast checks that each action invalidates on its own.
			shadowOf(weather).clearWasInvalidated();
			app.sendBroadcast(new Intent(action));
			// Idling runs the receiver on the main looper before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(action, shadowOf(weather).wasInvalidated());
		}
	}

	@Test
	public void monitorEventsChangeBadgesAndBattery() {
		RootView root = Host.start(Host.bundle());
		// Paused, the circle no longer redraws by itself, so the invalidation checked next comes
		// from the monitor event.
		root.onPause();
		View circle = Host.child(root, Host.CIRCLE);
		shadowOf(circle).clearWasInvalidated();
		Host.monitor(root, "call", 3);
		assertTrue(shadowOf(circle).wasInvalidated());
		Host.monitor(root, "sms", 4);
		Host.monitor(root, "batterylevel", 55);
		Host.monitor(root, "batterystate", 1);

		// batterystate is checked in Config; the other events show in the circle's drawn texts.
		assertEquals(1, Config.batteryState);
		List<String> texts = Host.texts(circle);
		assertTrue(texts.toString(), texts.contains("3") && texts.contains("4") && texts.contains("55%"));
	}

	@Test
	public void lifecycleDrivesAnimationReceiversAndBitmaps() {
		RootView root = Host.start(Host.bundle());
		View circle = Host.child(root, Host.CIRCLE);
		Host.texts(circle);
		// While resumed, drawing the circle schedules another redraw, so it keeps animating.
		assertTrue(shadowOf(circle).wasInvalidated());

		root.onPause();
		shadowOf(circle).clearWasInvalidated();
		Host.texts(circle);
		// Paused, a draw no longer schedules a redraw.
		assertFalse(shadowOf(circle).wasInvalidated());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Pausing sends a non-forced weather refresh as the last broadcast. The extra's default is
		// true here, so a missing extra fails the check.
		Intent reflush = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.evrotia.goscreenlock.theme.citylight.weatherreflush", reflush.getAction());
		assertFalse(reflush.getBooleanExtra("weather_isforce_reflush", true));

		root.onResume();
		Host.texts(circle);
		assertTrue(shadowOf(circle).wasInvalidated());

		root.onDestroy();
		// No receiver is left registered after onDestroy.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		try {
			// Drawing throws because onDestroy recycled the circle's bitmaps.
			Host.texts(circle);
			fail("bitmaps still usable after onDestroy");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void nextAlarmShowsHoursAndMinutes() {
		// The view reads the next alarm from this system setting and shows its hours and minutes,
		// keeping the leading space.
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Tue 7:30 AM");
		assertTrue(Host.texts(Host.child(Host.start(Host.bundle()), Host.WEATHER)).contains(" 7:30"));
	}
}
