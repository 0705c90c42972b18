/*
 * Sets FontHolder's three static typefaces by system family name: condensed for text, thin for the
 * clock and light for the battery text.
 */
package com.evrotia.goscreenlock.theme.citylight.common;

import android.content.Context;
import android.graphics.Typeface;

import com.evrotia.goscreenlock.theme.citylight.view.FontHolder;

/**
 * 在面板创建前准备主题：各视图在构造时读取的字体。
 */
public final class ThemeInitializer {
	private ThemeInitializer() {
	}

	public static void init(final Context context) {
		FontHolder.textTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		FontHolder.clockTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
		FontHolder.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
	}
}
