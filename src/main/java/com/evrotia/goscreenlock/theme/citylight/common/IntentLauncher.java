/*
 * Starts other activities from the lock screen. launch starts any intent in a new task, launchApp
 * maps a short name to an intent and hands it to launch, and launchQuake gives a short vibration.
 */
package com.evrotia.goscreenlock.theme.citylight.common;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.MediaStore;

/**
 * 从锁屏启动其他应用。
 */
public final class IntentLauncher {
	/** 屏幕宽度（像素） */
	public static int screenWidth;
	/** 屏幕高度（像素） */
	public static int screenHeight;

	private IntentLauncher() {
	}

	public static void launch(final Context context, final Intent intent) {
		// The flag lets a context that is not an Activity, such as the application context, start
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens "home", "phone", "sms" or "camera"; any other name starts nothing.
	 */
	public static void launchApp(final Context context, final String name) {
		Intent intent = null;
		if (name.equals("home")) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
		} else if (name.equals("phone")) {
			intent = new Intent(Intent.ACTION_DIAL);
		} else if (name.equals("sms")) {
			// A selector intent resolves to the default messaging app, not to a named component.
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		} else if (name.equals("camera")) {
			intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		}
		// An unknown name leaves intent null, so nothing starts and no error is raised.
		if (intent != null) {
			launch(context, intent);
		}
	}

	public static void launchQuake(final Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is in milliseconds.
		vibrator.vibrate(50);
	}
}
