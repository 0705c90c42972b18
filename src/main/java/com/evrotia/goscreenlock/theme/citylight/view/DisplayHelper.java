package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrotia.goscreenlock.theme.citylight.R;

/**
 * 按设计尺寸（1080 x 1920）把大小和图片缩放到当前屏幕。
 */
public final class DisplayHelper {
	private static final float DESIGN_WIDTH = 1080f;
	private static final float DESIGN_HEIGHT = 1920f;

	/** 底部栏的尺寸 */
	static final class Metrics {
		int barHeight;
	}

	private DisplayHelper() {
	}

	/**
	 * Uniform scale, the smaller of the two axes, so round shapes stay round and fit both ways.
	 */
	public static int scale(final int size) {
		return Math.round(size * Math.min(Config.screenWidth / DESIGN_WIDTH, Config.screenHeight / DESIGN_HEIGHT));
	}

	public static int scaleX(final int size) {
		return Math.round(size * Config.screenWidth / DESIGN_WIDTH);
	}

	public static int scaleY(final int size) {
		return Math.round(size * Config.screenHeight / DESIGN_HEIGHT);
	}

	/**
	 * The bottom bar is as tall as its scaled icons.
	 */
	static Metrics getMetrics(final Context context) {
		Metrics metrics = new Metrics();
		metrics.barHeight = getSizeInfo(context, R.drawable.setting_selected).height;
		return metrics;
	}

	/**
	 * Decodes the drawable at its own pixel size, then scales it like getSizeInfo; the screen's
	 * density keeps canvases from scaling it again.
	 */
	public static Bitmap loadBitmap(final Context context, final int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), id, options);
		Bitmap bitmap = Bitmap.createScaledBitmap(source, scale(source.getWidth()), scale(source.getHeight()), true);
		if (bitmap != source) {
			source.recycle();
		}
		bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
		return bitmap;
	}

	static SizeInfo getSizeInfo(final Context context, final int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, options);
		return new SizeInfo(scale(options.outWidth), scale(options.outHeight));
	}

	public static Bitmap loadAlarmIcon(final Context context) {
		return loadBitmap(context, R.drawable.alarm);
	}

	public static void recycle(final Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
