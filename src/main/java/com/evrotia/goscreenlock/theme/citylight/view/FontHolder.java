/*
 * A FrameLayout that stacks three children: the circle menu filling the panel, the weather view
 * across the top, and the bottom bar. It forwards start, resume, pause and destroy to them. It
 * also holds the static typefaces that ThemeInitializer fills.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 锁屏面板：圆形菜单铺满屏幕，天气视图在上，底部栏在下；也保存各视图共用的字体。
 */
public final class FontHolder extends FrameLayout {
	/** 文字字体 */
	public static Typeface textTypeface;
	/** 时钟字体 */
	public static Typeface clockTypeface;
	/** 电量字体 */
	public static Typeface typeface;

	private final CircleMenuView menuView;
	private final WeatherView weatherView;

	public FontHolder(final Context context) {
		super(context);
		menuView = new CircleMenuView(context);
		addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		weatherView = new WeatherView(context);
		// The height is scaled from the 1920 design height; on a 1280 px tall screen, round(300 *
		// 1280 / 1920) = 200 px.
		addView(weatherView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayHelper.scaleY(300), Gravity.TOP));

		BottomBar bottomBar = new BottomBar(context);
		bottomBar.init();
		addView(bottomBar);
	}

	public void start() {
		menuView.onVisible();
	}

	public void resume() {
		menuView.reset();
	}

	public void pause() {
		menuView.onHide();
	}

	public void destroy() {
		// After this the circle's bitmaps are recycled, so the panel must not be drawn again.
		weatherView.release();
		menuView.recycleBitmaps();
	}

	public void updateWeather(final Bundle bundle) {
		weatherView.update(bundle);
	}

	/**
	 * Weather bundles already redrew the weather view through update; the others change what the
	 * circle shows.
	 */
	public void monitor(final Bundle bundle) {
		// Comparing from the literal keeps a bundle with no "type" from throwing; such a bundle
		// redraws the circle.
		if (!"weather".equals(bundle.getString("type"))) {
			menuView.invalidate();
		}
	}
}
