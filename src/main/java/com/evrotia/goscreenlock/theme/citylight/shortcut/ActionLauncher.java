/*
 * Maps a shortcut to a selector intent for the default music or gallery app and starts it through
 * IntentLauncher.launch.
 */
package com.evrotia.goscreenlock.theme.citylight.shortcut;

import android.content.Context;
import android.content.Intent;

import com.evrotia.goscreenlock.theme.citylight.common.IntentLauncher;

/**
 * 打开快捷方式对应的应用。
 */
public final class ActionLauncher {
	private ActionLauncher() {
	}

	public static void launch(final Context context, final ShortcutType type) {
		// Anything other than MUSIC, null included, opens the gallery.
		String category = type == ShortcutType.MUSIC ? Intent.CATEGORY_APP_MUSIC : Intent.CATEGORY_APP_GALLERY;
		IntentLauncher.launch(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, category));
	}
}
