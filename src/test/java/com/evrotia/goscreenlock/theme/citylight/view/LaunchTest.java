/*
 * Robolectric tests of what the lock screen starts. Dragging the circle from its rest point onto a
 * target launches home, the dialer or messaging. Releasing it elsewhere launches nothing and
 * springs it back. The bottom bar toggles between two rest positions, and its five buttons start
 * settings, music, gallery, camera and email. Started intents are read from the application's
 * shadow and vibration from the Vibrator's shadow.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A zero-time event at (x, y) with no meta state, dispatched from the root.
	 */
	private static void touch(final RootView root, final int action, final float x, final float y) {
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags the circle from where it rests to (x, y), drawing on the way as the screen would. */
	private static void drag(final RootView root, final float x, final float y) {
		// Every drag starts mid-screen at 60% of the height, where the circle rests.
		touch(root, MotionEvent.ACTION_DOWN, Config.screenWidth / 2f, Config.screenHeight * 0.6f);
		touch(root, MotionEvent.ACTION_MOVE, x, y);
		// The drawn texts are discarded; only the draw itself matters here.
		Host.texts(root);
		touch(root, MotionEvent.ACTION_UP, x, y);
	}

	private Intent click(final ViewGroup buttons, final int index) {
		buttons.getChildAt(index).performClick();
		// Returns null when the click started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private boolean vibrated() {
		// Reads the vibrating state that the Vibrator's shadow keeps.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void circleDroppedOnATargetLaunchesIt() {
		RootView root = Host.start(Host.bundle());
		float x = Config.screenWidth / 2f;
		float y = Config.screenHeight * 0.6f;
		// Targets lie one scaled 280 design pixels from the rest point: up for home, left for
		// phone, right for sms. On a 720 x 1280 screen both ratios are 2/3, so d = round(186.67) =
		// 187 px.
		float d = DisplayHelper.scale(280);
		drag(root, x, y - d);
		// The start bundle has no isquake key, so this drop does not vibrate.
		assertFalse(vibrated());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		Bundle bundle = Host.bundle();
		// With isquake set, a launch also vibrates; the same bundle serves the phone and sms
		// drops.
		bundle.putBoolean("isquake", true);
		drag(Host.start(bundle), x - d, y);
		assertTrue(vibrated());
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		drag(Host.start(bundle), x + d, y);
		// The sms target starts a selector intent, so the category sits on the selector, not on
		// the intent.
		assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
	}

	@Test
	public void circleReleasedElsewhereSpringsBack() throws Exception {
		RootView root = Host.start(Host.bundle());
		touch(root, MotionEvent.ACTION_DOWN, Config.screenWidth / 2f, Config.screenHeight * 0.6f);
		touch(root, MotionEvent.ACTION_MOVE, Config.screenWidth / 2f, Config.screenHeight * 0.8f);
		// While the circle is dragged away, the battery text is not drawn.
		assertFalse(Host.texts(root).contains("80%"));
		touch(root, MotionEvent.ACTION_UP, Config.screenWidth / 2f, Config.screenHeight * 0.8f);
		Host.texts(root);
		// Draws on either side of a 200 ms wait let the spring-back reach its rest, where the
		// battery text shows again.
		Thread.sleep(200);
		Host.texts(root);
		assertTrue(Host.texts(root).contains("80%"));
		// A release off every target starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bottomBarSlidesAndItsButtonsLaunch() throws Exception {
		RootView root = Host.start(Host.bundle());
		ViewGroup bar = (ViewGroup) Host.child(root, Host.BOTTOM_BAR);
		// Half the bar's height. The bar first rests with its lower half below the screen, bottom
		// at screenHeight + half. One tap slides it up to bottom at screenHeight, and the next tap
		// slides it back.
		int barHeight = bar.getHeight() / 2;
		int[] rests = { Config.screenHeight, Config.screenHeight + barHeight };
		assertEquals(rests[1], bar.getBottom());
		for (int rest : rests) {
			// A quarter of the bar's height below its top, which is inside the visible part in
			// both positions.
			float y = bar.getTop() + barHeight / 2f;
			touch(root, MotionEvent.ACTION_DOWN, Config.screenWidth / 2f, y);
			touch(root, MotionEvent.ACTION_UP, Config.screenWidth / 2f, y);
			// Polls up to 20 times, 20 ms apart, idling the main looper each time, so the slide
			// has about 400 ms to reach its rest.
			for (int i = 0; i < 20 && bar.getBottom() != rest; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(rest, bar.getBottom());
		}

		// Buttons in order: settings, music, gallery, camera, email.
		ViewGroup buttons = (ViewGroup) bar.getChildAt(0);
		assertEquals(Settings.ACTION_SETTINGS, click(buttons, 0).getAction());
		assertTrue(click(buttons, 1).getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
		assertTrue(click(buttons, 2).getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, click(buttons, 3).getAction());
		Intent email = click(buttons, 4);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("plain/text", email.getType());
	}
}
