/*
 * Draws the top of the lock screen. A row of three equal slots holds the city, the current weather
 * and the next alarm, separated by vertical lines; below them come an optional date with rules on
 * both sides and a large centred clock. update turns a weather bundle into an icon and a label,
 * then invalidates, and onDraw reads that state and Config on every pass. The constructor
 * registers a DateReceiver for date changes and minute ticks and seeds a placeholder forecast;
 * release recycles the bitmaps and unregisters that receiver.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.evrotia.goscreenlock.theme.citylight.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实现气象信息显示视图。
 *
 */
public final class WeatherView extends View implements Refreshable, Releasable {
	private String cityName;
	private String weatherText;
	private Bitmap weatherIcon;
	private Bitmap locationIcon;
	private Paint textPaint;
	private Paint linePaint;
	private Bitmap alarmIcon;
	private Paint clockPaint;
	/**
	 * Registered in the constructor and unregistered in release.
	 */
	private BroadcastReceiver receiver;

	public WeatherView(final Context context) {
		super(context);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(FontHolder.textTypeface);

		clockPaint = new Paint();
		clockPaint.setColor(Color.WHITE);
		clockPaint.setAntiAlias(true);
		clockPaint.setTypeface(FontHolder.clockTypeface);

		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(DisplayHelper.scaleX(2));

		/* 监听日期和时间变化 */
		receiver = new DateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		getContext().registerReceiver(receiver, filter);

		// The placeholder is city "--" with type 1, the not-available icon, so the first draw has
		// content before real data arrives.
		Bundle bundle = new Bundle();
		bundle.putString("cityname", "--");
		bundle.putInt("type", 1);
		update(bundle);
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		super.onDraw(canvas);
		// Adds anti-aliasing and bitmap filtering to every draw on this canvas, so scaled icons
		// and text are smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(DisplayHelper.scaleX(32));

		// Integer width of each slot; with width 480 it is 160, so the separators sit at x 160 and
		// 320.
		final int slotWidth = Config.screenWidth / 3;

		/* 绘制城市 */
		drawCity(canvas, slotWidth);

		/* 城市和天气之间的分割线 */
		canvas.drawLine(slotWidth, 10.0f,
				slotWidth, DisplayHelper.scaleY(90), linePaint);

		// The weather slot stays empty when update left weatherIcon null, which happens for any
		// type missing from its switch.
		if (weatherText != null && !weatherText.equals("")) {
			if (weatherIcon != null) {
				// Centres the icon and label together in the middle slot. With width 480, a 40 px
				// icon and a 60 px label give 160 + 80 - 20 - 30 = 190, and the label starts at
				// 230.
				float x1 = slotWidth
						+ (slotWidth / 2)
						- weatherIcon.getWidth() / 2
						- textPaint.measureText(weatherText) / 2;
				float y = DisplayHelper.scaleY(50) - weatherIcon.getHeight() / 2;
				canvas.drawBitmap(weatherIcon, x1, y, textPaint);

				float x2 = x1 + weatherIcon.getWidth();
				float y2 = DisplayHelper.scaleY(63);
				canvas.drawText(weatherText, x2, y2, textPaint);
			}

		}

		/* 天气和闹钟之间的分割线 */
		canvas.drawLine(slotWidth * 2, 10.0f,
				slotWidth * 2, DisplayHelper.scaleY(90), linePaint);

		drawAlarm(canvas, slotWidth);

	 
		
		Date now = new Date();
		if (Config.showDate) {
			/* 绘制日期 */
			// The date always uses English names, while the clock below uses the default locale.
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"yyyy MMMM dd,E", Locale.ENGLISH);
			String texts = dateFormatter.format(now);

			// Each rule stops scaleX(25) short of the centred date text; the right rule mirrors
			// the left by starting at screenWidth - end.
			final float end = (Config.screenWidth / 2)
					- textPaint.measureText(texts) / 2 - DisplayHelper.scaleX(25);
			canvas.drawLine(0, DisplayHelper.scaleY(120), end,
					DisplayHelper.scaleY(120), linePaint);
			canvas.drawLine(Config.screenWidth - end, DisplayHelper.scaleY(120),
					Config.screenWidth, DisplayHelper.scaleY(120), linePaint);
			float x3 = (Config.screenWidth / 2)
					- textPaint.measureText(texts) / 2;
			float y3 = DisplayHelper.scaleY(130);
			canvas.drawText(texts, x3, y3, textPaint);
		}

		/* 绘制时间 */
		clockPaint.setTextSize(DisplayHelper.scaleY(140));

		String format = "";
		// Only 1 selects 24-hour time; any other value uses hh with no AM/PM marker, so 13:05
		// shows as 01:05.
		if (Config.time24 == 1) {
			format = "HH:mm";
		} else {
			format = "hh:mm";
		}

		// Uses the default locale, and is built again on every draw.
		SimpleDateFormat f = new SimpleDateFormat(format);
		String texts = f.format(now);
		float x4 = (Config.screenWidth / 2)
				- clockPaint.measureText(texts) / 2;
		float y4 = DisplayHelper.scaleY(270);
		canvas.drawText(texts, x4, y4, clockPaint);
	}

	@Override
	public void release() {
		// Bitmaps are nulled after recycling, so later code loads them again instead of drawing
		// recycled ones: update reloads the location icon and drawAlarm reloads the alarm icon.
		if (weatherIcon != null) {
			weatherIcon.recycle();
			weatherIcon = null;
		}

		if (locationIcon != null) {
			locationIcon.recycle();
			locationIcon = null;
		}

		if (alarmIcon != null) {
			alarmIcon.recycle();
			alarmIcon = null;
		}
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
	}

	@Override
	public void update(final Bundle bundle) {
		if (locationIcon == null) {
			locationIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.location);
		}

		cityName = bundle.getString("cityname");

		// The previous icon is recycled before the new type is read, so an unknown type leaves
		// weatherIcon null.
		if (weatherIcon != null) {
			weatherIcon.recycle();
			weatherIcon = null;
		}
		// Types 7 and 8 share the label Rainy but use different icons; an unknown type keeps the
		// previous label.
		switch (bundle.getInt("type")) {
		case 1:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.na);
			weatherText = "--";
			break;

		case 2:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.clear);
			weatherText = "Sunny";
			break;

		case 3:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.cloudy);
			weatherText = "Cloudy";
			break;

		case 4:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.overcast);
			weatherText = "Overcast";
			break;

		case 5:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.snowy);
			weatherText = "Snowy";
			break;

		case 6:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.foggy);
			weatherText = "Fog";
			break;

		case 8:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.thunderstorm);
			weatherText = "Rainy";
			break;

		case 7:
			weatherIcon = DisplayHelper.loadBitmap(getContext(), R.drawable.rainy);
			weatherText = "Rainy";
			break;

		default:
			break;
		}

		invalidate();
	}

	private void drawCity(final Canvas canvas, int slotWidth) {
		if (cityName != null && !cityName.equals("") && locationIcon != null) {
			boolean ellipsize = false;

			// Drops two characters at a time until the icon and text fit in the slot less
			// scaleX(6), then marks the cut with a dot. The shortened name is stored back in
			// cityName, so it stays until the next update.
			while (locationIcon.getWidth() + textPaint.measureText(cityName) > (slotWidth-DisplayHelper.scaleX(6))) {
				cityName = cityName.substring(0, cityName.length() - 2);
				ellipsize = true;
			}

			if (ellipsize) {
				cityName = cityName + ".";
			}
			// Same centring as the weather slot, applied within the first slot.
			float x1 = slotWidth/2-locationIcon.getWidth()/2-textPaint.measureText(cityName)/2;
			float y = DisplayHelper.scaleY(50) - locationIcon.getHeight() / 2;
			canvas.drawBitmap(locationIcon, x1, y, textPaint);

			final float x2 = x1 + locationIcon.getWidth();
			final float y2 = DisplayHelper.scaleY(63);

			canvas.drawText(cityName, x2, y2, textPaint);
		}

	}

	private void drawAlarm(final Canvas canvas, int slotWidth) {
		final String nextAlarm = Settings.System.getString(
				this.getContext().getContentResolver(),
				Settings.System.NEXT_ALARM_FORMATTED);

		// Loaded lazily here, both on first draw and after release.
		if (alarmIcon == null) {
			alarmIcon = DisplayHelper.loadAlarmIcon(this.getContext());
		}

		String hm = "";
		// Keeps only digits and colons after a leading space, so "Mon 7:30 AM" becomes " 7:30";
		// with no alarm set the text is empty, but the icon is still drawn.
		if (nextAlarm != null && nextAlarm.length() > 0) {
			StringBuffer sb = new StringBuffer(" ");
			for (char c : nextAlarm.toCharArray()) {
				if ((c >= '0' && c <= '9') || c == ':') {
					sb.append(c);
				}
			}
			hm = sb.toString();
		}

		// Centres the icon and text within the third slot, which starts at 2*slotWidth.
		float x1 = slotWidth*2+slotWidth/2-alarmIcon.getWidth()/2-textPaint.measureText(hm)/2;
		float y = DisplayHelper.scaleY(50) - alarmIcon.getHeight() / 2;
		canvas.drawBitmap(alarmIcon, x1, y, textPaint);

		float x2 = x1 + alarmIcon.getWidth();
		float y2 = DisplayHelper.scaleY(63);
		canvas.drawText(hm, x2, y2, textPaint);

	}
}
