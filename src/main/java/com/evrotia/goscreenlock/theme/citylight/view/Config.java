/*
 * Holds process-wide lock screen settings and the screen size in static fields that the views read
 * while drawing. RootView fills most of them from its start bundle. updateScreenSize recomputes
 * the width and height, subtracting the status bar unless fullScreen is set.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evrotia.goscreenlock.theme.citylight.common.IntentLauncher;

import java.lang.reflect.Field;

/**
 * 此类主要储存应用程序运行时的信息。
 * 
 */
public final class Config {
	/** 屏幕宽度 */
	public static int screenWidth = 480;
	/** 屏幕高度 */
	public static int screenHeight = 800;
	/** 状态栏高度 */
	public static int statusBarHeight = 0;
	/** 是否显示日期 */
	public static boolean showDate = true;
	/** 日期的格式 */
	public static String dateFormat = "yyyy-MM-dd";
	/** 是否在上锁时播放声音 */
	public static boolean lockSound = false;
	/** 是否在解锁时播放声音 */
	public static boolean unlockSound = true;
	/** 是否震动 */
	public static boolean quake = true;
	/** 使用24小时 */
	public static int time24 = 1;
	/** 存放通话的状态的变量 */
	public static int callState = 0;
	/** 存放短信的状态的变量 */
	public static int smsState = 0;
	/** 是否全铺屏 */
	public static boolean fullScreen = false;
	/** 电量状态 */
	public static int batteryState;
	/** 电量大小 */
	public static int batteryLevel = 50;

	public Config() {};

	/**
	 * 获取状态栏高度
	 */
	private static int getStatusBarHeight(final Context context) {
		// A positive height is cached; a result of 0, including one left by a failure, makes the
		// next call try again.
		if (statusBarHeight > 0) {
			return statusBarHeight;
		}

		try {
			// The status bar dimension id is read by reflection from the platform's internal R
			// class; if any step fails, the stack trace is printed and the height keeps its
			// previous value.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int id = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusBarHeight;
	}

	/**
	 * 更新屏幕大小
	 * 
	 * @param context
	 *            上下文对象
	 */
	public static void updateScreenSize(final Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The raw pixel size is also copied into IntentLauncher's own fields.
		IntentLauncher.screenWidth = metrics.widthPixels;
		IntentLauncher.screenHeight = metrics.heightPixels;


		screenWidth = IntentLauncher.screenWidth;
		
		// For example, a screen 1280 px tall with a 50 px status bar gives 1230, or 1280 when
		// fullScreen is true.
		if (fullScreen) {
			screenHeight = IntentLauncher.screenHeight;
		} else {
			screenHeight = IntentLauncher.screenHeight - getStatusBarHeight(context);
		}
	}
}
