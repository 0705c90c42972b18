/*
 * Test helper that plays the host. It builds RootView on the application context, calls onStart
 * and onResume with a bundle, then measures and lays it out at the Config screen size so that
 * every child has bounds. child reaches into the panel held by RootView by index, texts records
 * the strings drawn, and monitor sends an event bundle to onMonitor.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The host's part in the tests: creates, starts and lays out RootView, and reads what it draws. */
final class Host {
	/**
	 * Child indexes in the order FontHolder adds its children: circle menu, weather view, bottom
	 * bar.
	 */
	static final int CIRCLE = 0;
	static final int WEATHER = 1;
	static final int BOTTOM_BAR = 2;

	/**
	 * Date shown, 24-hour clock and battery at 80%; tests add other keys to this.
	 */
	static Bundle bundle() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", true);
		bundle.putInt("istime24", 1);
		bundle.putInt("batterylevel", 80);
		return bundle;
	}

	static RootView start(final Bundle bundle) {
		RootView root = new RootView(RuntimeEnvironment.getApplication());
		root.onStart(bundle);
		root.onResume();
		// Exact specs force the root to fill the whole screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(Config.screenWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Config.screenHeight, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, Config.screenWidth, Config.screenHeight);
		return root;
	}

	static View child(final RootView root, final int index) {
		return ((ViewGroup) root.getChildAt(0)).getChildAt(index);
	}

	/** Draws the view once and returns the texts it drew. */
	static List<String> texts(final View view) {
		final List<String> texts = new ArrayList<String>();
		Bitmap bitmap = Bitmap.createBitmap(Config.screenWidth, Config.screenHeight, Bitmap.Config.ARGB_8888);
		// Only the four-argument String overload of drawText is recorded; text drawn through other
		// overloads is missed.
		view.draw(new Canvas(bitmap) {
			@Override
			public void drawText(final String text, final float x, final float y, final Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	static void monitor(final RootView root, final String type, final int param) {
		Bundle extras = new Bundle();
		extras.putString("type", type);
		extras.putInt("param", param);
		root.onMonitor(extras);
	}
}
