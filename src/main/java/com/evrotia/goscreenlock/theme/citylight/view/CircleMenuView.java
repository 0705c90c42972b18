/*
 * Draws an animated lock-screen scene and turns dragging its central battery circle onto one of
 * three icons into launching that target. Each frame, onDraw lays a dark layer with drifting
 * bubble holes over a light background, animates icons snapping into the circle, springs the
 * circle back after release, fills the circle to the battery level with a scrolling wave, pulses
 * rings, and finally tests overlap to update the selection. onTouchEvent writes drag offsets and
 * timestamps into fields that onDraw reads on later frames. onDraw keeps invalidating itself while
 * animating is set, so reset starts the loop and onHide stops it.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evrotia.goscreenlock.theme.citylight.R;
import com.evrotia.goscreenlock.theme.citylight.common.IntentLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Every animation here is driven by wall-clock timestamps stored in fields; a timestamp of zero
 * means that animation is idle, and onDraw advances each one on every frame.
 */
public final class CircleMenuView extends View implements ViewLifecycle {
	/**
	 * Both backgrounds are decoded lazily on the first onDraw call, not in the constructor.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap darkBackgroundBitmap;

	/**
	 * centerRect is where the circle is drawn now; centerBaseRect is its rest position, which drag
	 * clamping, spring-back and reset all measure from.
	 */
	private Bitmap centerBitmap;
	private RectF centerRect;
	private RectF centerBaseRect;
	/**
	 * Draws the circle, battery fill, mark and rings; its alpha and xfermode are changed during a
	 * frame and set back afterward.
	 */
	private Paint ringPaint = new Paint();
	private Paint textPaint = new Paint();
	
	/**
	 * markRect is re-centred on the circle every frame; batteryBaseRect is replaced with a copy of
	 * batteryRect on each touch-down, so the drag moves the fill from wherever it last was.
	 */
	private Bitmap markBitmap;
	private Bitmap batteryBitmap;
	private RectF markRect;
	private RectF batteryRect;
	private RectF batteryBaseRect;
	
	/**
	 * Each icon has a rest rect (…BaseRect) and a live rect that snap animations move and shrink;
	 * the live rects can be replaced by copies of the rest rects.
	 */
	private Bitmap homeBitmap;
	private RectF homeRect;
	private RectF homeBaseRect;
	
	private Bitmap phoneBitmap;
	private RectF phoneRect;
	private RectF phoneBaseRect;

	private Bitmap messageBitmap;
	private RectF smsRect;
	private RectF smsBaseRect;
	/**
	 * Also paints the call and SMS badges, which set its xfermode temporarily and leave its colour
	 * and text size changed.
	 */
	private Paint iconPaint;
	
	/**
	 * Bubble paint and bubble arrays: the paint gets DST_OUT in the constructor, so each bubble
	 * erases the dark layer. Start arrays are snapshots taken on touch-down. Offset arrays are
	 * non-null only while the post-release scatter animation runs.
	 */
	private Paint bubblePaint;
	private Bitmap bubbleBitmap;
	private RectF[] topBubbles;
	private RectF[] topBubblesStart;
	private RectF[] bottomBubbles;
	private RectF[] bottomBubblesStart;
	private float[][] topBubbleOffsets;
	private float[][] bottomBubbleOffsets;
	/**
	 * Start of the scatter animation, shared by the top and bottom bubble sets.
	 */
	private long animStartTime;
	/**
	 * While true, onDraw calls invalidate at its end, so frames keep coming; reset sets it and
	 * onHide clears it.
	 */
	private boolean animating = true;
	private boolean dragging = false;
	/**
	 * pulseIndex steps once per 100 ms through -4..8, and pulseTime stamps the last step.
	 */
	private int pulseIndex;
	private long pulseTime;
	private long waveStartTime;
	private float waveOffset;
	private Interpolator waveInterpolator = new LinearInterpolator();
	/**
	 * Milliseconds for the fill to scroll one circle width.
	 */
	private int waveDuration = 1500;
	
	private float touchDownX;
	private float touchDownY;
	/**
	 * Holds the touch-down time, then on release is overwritten with the gesture's duration.
	 */
	private long touchDownTime;
	private float dragDeltaX;
	private float dragDeltaY;
	private long dragReleaseTime;
	
	/**
	 * Shared by the circle spring-back (bubbleDuration) and the bubble scatter (scatterDuration).
	 */
	private Interpolator bubbleInterpolator = new LinearInterpolator();
	private int bubbleDuration = 120;
	
	private boolean homeSelected = false;
	private boolean phoneSelected = false;
	private boolean smsSelected = false;

	private int scatterDuration = 120;

	/**
	 * Per-bubble drift direction on each axis, always ±1; the drift code flips a sign when a
	 * bubble reaches its bounds.
	 */
	private int[] topDirectionX = { 1, -1, 1, -1, 1 };
	private int[] topDirectionY = { -1, 1, 1, -1, -1 };

	private int[] bottomDirectionX = { -1, -1, 1, 1, 1 };
	private int[] bottomDirectionY = { 1, 1, -1, -1, -1 };
	
	private Interpolator snapInterpolator = new LinearInterpolator();
	private int snapDuration = 200;
	/**
	 * Start of the icon snap animation; zero means no snap is running.
	 */
	private long snapBackStartTime;

	public CircleMenuView(final Context context) {
		super(context);
		// The circle is centred horizontally at 60% of the screen height; with a 1080x1920 screen
		// and a 300 px image, centerRect spans 390..690 by 1002..1302.
		centerBitmap = DisplayHelper.loadBitmap(context, R.drawable.center);
		SizeInfo sizeInfo = DisplayHelper.getSizeInfo(context, R.drawable.center);
		
		float centerX = Config.screenWidth/2;
		float centerY = Config.screenHeight*0.6f;
		centerRect = new RectF(centerX - sizeInfo.width / 2, centerY - sizeInfo.height / 2, centerX + sizeInfo.width / 2, centerY + sizeInfo.height / 2);
		centerBaseRect = new RectF(centerRect);

		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xffffffff);
		ringPaint.setTextSize(DisplayHelper.scale(60));
		ringPaint.setStrokeWidth(DisplayHelper.scale(2));

		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(DisplayHelper.scale(35));
		textPaint.setTypeface(FontHolder.typeface);
		
		batteryBitmap = DisplayHelper.loadBitmap(context, R.drawable.battery);
		markBitmap = DisplayHelper.loadBitmap(context, R.drawable.mark);
		SizeInfo markInfo = DisplayHelper.getSizeInfo(context, R.drawable.mark);
		markRect = new RectF(centerX - markInfo.width / 2, centerY - markInfo.height / 2, centerX + markInfo.width / 2, centerY + markInfo.height / 2);
		
		SizeInfo batteryInfo = DisplayHelper.getSizeInfo(context, R.drawable.battery);
		batteryRect = new RectF(centerX - batteryInfo.width / 2, centerY - batteryInfo.height / 2, centerX + batteryInfo.width / 2, centerY + batteryInfo.height / 2);
		batteryBaseRect = new RectF(batteryRect);
		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		
		// Icons sit one scaled 280 px from the circle centre: home above, phone to the left,
		// message to the right. The home image's size is used for all three rects.
		float x = DisplayHelper.scale(280);
		homeBitmap = DisplayHelper.loadBitmap(context, R.drawable.home);
		SizeInfo icon = DisplayHelper.getSizeInfo(context, R.drawable.home);
		centerX = Config.screenWidth / 2;
		centerY = Config.screenHeight * 0.6f -x;
		homeRect = new RectF(centerX - icon.width / 2, centerY - icon.height / 2, centerX + icon.width / 2, centerY + icon.height / 2);
		homeBaseRect = new RectF(homeRect);
		
		phoneBitmap = DisplayHelper.loadBitmap(context, R.drawable.phone);
		centerX = Config.screenWidth / 2 -x;
		centerY = Config.screenHeight * 0.6f;
		phoneRect = new RectF(centerX - icon.width / 2, centerY - icon.height / 2, centerX + icon.width / 2, centerY + icon.height / 2);
		phoneBaseRect = new RectF(phoneRect);
		
		messageBitmap = DisplayHelper.loadBitmap(context, R.drawable.message);
		centerX = Config.screenWidth / 2 + x;
		centerY = Config.screenHeight * 0.6f;
		smsRect = new RectF(centerX - icon.width / 2, centerY - icon.height / 2, centerX + icon.width / 2, centerY + icon.height / 2);
		smsBaseRect = new RectF(smsRect);
		
		bubblePaint = new Paint();
		bubblePaint.setAntiAlias(true);
		// DST_OUT keeps the destination only where the source is transparent, so each bubble draw
		// punches a round hole.
		bubblePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		bubbleBitmap = DisplayHelper.loadBitmap(context, R.drawable.circle);
		
		Random random = new Random();
		topBubbles = new RectF[5];
		// Top bubble widths are 80, 160, 240, 320 and 320 scaled px. Each centre is chosen so the
		// bubble lies fully on screen and starts below mid-screen. random.nextInt needs a positive
		// bound, so the screen must be wider than each bubble and the space below the circle
		// taller than it.
		for (int i = 0; i < topBubbles.length; i++) {
			int width = DisplayHelper.scale(80) * (i+1);
			if(i>=3)
				width = DisplayHelper.scale(80) * 4;
			int left = width / 2 + random.nextInt(Config.screenWidth - width);
			int top = Config.screenHeight / 2 + width / 2
					+ random.nextInt(Config.screenHeight - Math.round(centerBaseRect.bottom) - width);
			topBubbles[i] = new RectF(left - width / 2, top - width / 2, left + width / 2, top + width / 2);
		}
		topBubblesStart = new RectF[topBubbles.length];
		
		bottomBubbles = new RectF[5];
		// Bottom bubbles grow 80..400 scaled px with no cap and are centred above the circle's top
		// edge. This loop uses topBubbles.length, so both arrays must keep the same length.
		for (int i = 0; i < topBubbles.length; i++) {
			int width = DisplayHelper.scale(80) * (i+1);
			int left = width / 2 + random.nextInt(Config.screenWidth - width);
			int top = width / 2 + random.nextInt(Math.round(centerBaseRect.top) - width);
			bottomBubbles[i] = new RectF(left - width / 2, top - width / 2, left + width / 2, top + width / 2);
		}
		bottomBubblesStart = new RectF[bottomBubbles.length];
	}

	@Override
	public void onVisible() {
	}
	
	@Override
	public void reset() {
		// A copy is used so that later edits to centerRect leave the rest position intact.
		centerRect = new RectF(centerBaseRect);
		animating = true;
		// Restarting the wave timer here avoids one huge elapsed time that would jump the wave
		// phase.
		waveStartTime = System.currentTimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Forces anti-aliasing and bitmap filtering on every draw in this frame, whatever the
		// individual paints say.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (backgroundBitmap == null)
			backgroundBitmap = loadBitmap(R.drawable.bg);
		if (darkBackgroundBitmap == null)
			darkBackgroundBitmap = loadBitmap(R.drawable.bg_dark);
		canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, Config.screenWidth, Config.screenHeight), null);

		// The dark background and the bubbles go into an offscreen layer so that the DST_OUT
		// bubbles erase only that layer. When it is composited, the light background shows through
		// each hole.
		int id = canvas.saveLayer(new RectF(0, 0, Config.screenWidth, Config.screenHeight), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(darkBackgroundBitmap, null, new Rect(0, 0, Config.screenWidth, Config.screenHeight), null);
        drawTopBubbles(canvas);
        drawBottomBubbles(canvas);
		canvas.restoreToCount(id);

		if(snapBackStartTime>0){
			// Progress is (elapsed + 0.1) / 200 ms, clamped to 1; for example, 100 ms elapsed
			// gives v ≈ 0.5.
			float factor = 0.1f + (System.currentTimeMillis() - snapBackStartTime); 
			factor = factor/snapDuration;
			float v = snapInterpolator.getInterpolation(factor);
			if (v > 1) {
				v = 1;
			}
			if(v<=1){
				// A newly selected icon slides toward the circle centre and shrinks: its centre
				// moves v·dx and its width becomes (1−v)·width. At v = 0.5 a 120 px icon is 60 px
				// wide and halfway there; at v = 1 it collapses to a point on the circle.
				if(homeSelected){
					float dx = centerRect.centerX() - homeBaseRect.centerX();
					float dy = centerRect.centerY() - homeBaseRect.centerY();
					homeRect.left = homeBaseRect.left + v*dx +(1)*v*homeBaseRect.width()/2;
					homeRect.right = homeBaseRect.right + v*dx -(1)*v*homeBaseRect.width()/2;
					homeRect.top = homeBaseRect.top + v*dy +(1)*v*homeBaseRect.height()/2;
					homeRect.bottom = homeBaseRect.bottom + v*dy -(1)*v*homeBaseRect.height()/2;
				}
				if(phoneSelected){
					float dx = centerRect.centerX() - phoneBaseRect.centerX();
					float dy = centerRect.centerY() - phoneBaseRect.centerY();
					phoneRect.left = phoneBaseRect.left + v*dx +(1)*v*phoneBaseRect.width()/2;
					phoneRect.right = phoneBaseRect.right + v*dx -(1)*v*phoneBaseRect.width()/2;
					phoneRect.top = phoneBaseRect.top + v*dy +(1)*v*phoneBaseRect.height()/2;
					phoneRect.bottom = phoneBaseRect.bottom + v*dy -(1)*v*phoneBaseRect.height()/2;
				}
				if(smsSelected){
					float dx = centerRect.centerX() - smsBaseRect.centerX();
					float dy = centerRect.centerY() - smsBaseRect.centerY();
					smsRect.left = smsBaseRect.left + v*dx +(1)*v*smsBaseRect.width()/2;
					smsRect.right = smsBaseRect.right + v*dx -(1)*v*smsBaseRect.width()/2;
					smsRect.top = smsBaseRect.top + v*dy +(1)*v*smsBaseRect.height()/2;
					smsRect.bottom = smsBaseRect.bottom + v*dy -(1)*v*smsBaseRect.height()/2;
				}
				//restore
				if(!homeSelected && homeRect.top!=homeBaseRect.top){
					if(v!=1){
						float dx = homeRect.centerX() - homeBaseRect.centerX();
						float dy = homeRect.centerY() - homeBaseRect.centerY();
						homeRect.left = homeBaseRect.centerX() + (1-v)*dx -(1)*v*homeBaseRect.width()/2;
						homeRect.right = (1-v)*dx + homeBaseRect.centerX() + (1)*v*homeBaseRect.width()/2;
						homeRect.top = homeBaseRect.centerY() + (1-v)*dy -(1)*v*homeBaseRect.height()/2;
						homeRect.bottom = (1-v)*dy + homeBaseRect.centerY() + (1)*v*homeBaseRect.height()/2;
					}else{
						homeRect = new RectF(homeBaseRect);
					}
				}
				if(!phoneSelected && phoneRect.top!=phoneBaseRect.top){
					if(v!=1){
						float dx = phoneRect.centerX() - phoneBaseRect.centerX();
						float dy = phoneRect.centerY() - phoneBaseRect.centerY();
						phoneRect.left = phoneBaseRect.centerX() + (1-v)*dx -(1)*v*phoneBaseRect.width()/2;
						phoneRect.right = (1-v)*dx + phoneBaseRect.centerX() + (1)*v*phoneBaseRect.width()/2;
						phoneRect.top = phoneBaseRect.centerY() + (1-v)*dy -(1)*v*phoneBaseRect.height()/2;
						phoneRect.bottom = (1-v)*dy + phoneBaseRect.centerY() + (1)*v*phoneBaseRect.height()/2;
					}else{
						phoneRect = new RectF(phoneBaseRect);
					}
				}
				if(!smsSelected && smsRect.top!=smsBaseRect.top){
					if(v!=1){
						float dx = smsRect.centerX() - smsBaseRect.centerX();
						float dy = smsRect.centerY() - smsBaseRect.centerY();
						smsRect.left = smsBaseRect.centerX() + (1-v)*dx -(1)*v*smsBaseRect.width()/2;
						smsRect.right = (1-v)*dx + smsBaseRect.centerX() + (1)*v*smsBaseRect.width()/2;
						smsRect.top = smsBaseRect.centerY() + (1-v)*dy -(1)*v*smsBaseRect.height()/2;
						smsRect.bottom = (1-v)*dy + smsBaseRect.centerY() + (1)*v*smsBaseRect.height()/2;
					}else{
						smsRect = new RectF(smsBaseRect);
					}
				}
				// Reaching full progress stops the snap, so later frames take the
				// follow-the-circle branch.
				if(v>=1){
					snapBackStartTime=0;
				}
			}else{
				snapBackStartTime=0;
			}
		}else{
			// With no snap running, only the first selected icon found is re-centred on the moving
			// circle. It keeps its current size, which is zero after a finished snap.
			if (homeSelected) {
				float width = homeRect.width();
				float height = homeRect.height();
				homeRect.left = centerRect.centerX() - width/2;
				homeRect.right = width/2 + centerRect.centerX();
				homeRect.top = centerRect.centerY() - height/2;
				homeRect.bottom = height/2 + centerRect.centerY();			
			} else if (phoneSelected) {
				float width = phoneRect.width();
				float height = phoneRect.height();
				phoneRect.left = centerRect.centerX() - width/2;
				phoneRect.right = width/2 + centerRect.centerX();
				phoneRect.top = centerRect.centerY() - height/2;
				phoneRect.bottom = height/2 + centerRect.centerY();	
			} else if (smsSelected) {
				float width = smsRect.width();
				float height = smsRect.height();
				smsRect.left = centerRect.centerX() - width/2;
				smsRect.right = width/2 + centerRect.centerX();
				smsRect.top = centerRect.centerY() - height/2;
				smsRect.bottom = height/2 + centerRect.centerY();	
			}
		}

		canvas.drawBitmap(homeBitmap, null, homeRect, iconPaint);
		canvas.drawBitmap(phoneBitmap, null, phoneRect, iconPaint);
		// The phone badge: a white circle whose digits are erased with DST_OUT. A separate layer
		// keeps the erase from cutting into the icon drawn underneath. The circle's centre is 25
		// scaled px in from the icon's top-left corner, and the baseline sits 0.4 of the text size
		// below that centre to roughly centre the digits.
		if (Config.callState > 0) {
			String text = String.valueOf(Config.callState);
			int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			float size = DisplayHelper.scale(25);
			iconPaint.setColor(0xffffffff);
			iconPaint.setTextSize(size);
			float x = phoneRect.left + DisplayHelper.scale(25);
			float y = phoneRect.top + DisplayHelper.scale(25);
			canvas.drawCircle(x, y, DisplayHelper.scale(20), iconPaint);
			iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			iconPaint.setColor(0xff000000);
			canvas.drawText(text, x - iconPaint.measureText(text) / 2, y + size * 0.4f, iconPaint);
			// The xfermode is cleared so that the message bitmap drawn next with the same paint is
			// not erased.
			iconPaint.setXfermode(null);
			canvas.restoreToCount(saveLayer);
		}

		canvas.drawBitmap(messageBitmap, null, smsRect, iconPaint);
		// Same badge technique as the phone badge, showing Config.smsState.
		if (Config.smsState > 0) {
			String text = String.valueOf(Config.smsState);
			int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			float size = DisplayHelper.scale(25);
			iconPaint.setColor(0xffffffff);
			iconPaint.setTextSize(size);
			float x = smsRect.left + DisplayHelper.scale(25);
			float y = smsRect.top + DisplayHelper.scale(25);
			canvas.drawCircle(x, y, DisplayHelper.scale(20), iconPaint);
			iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			iconPaint.setColor(0xff000000);
			canvas.drawText(text, x - iconPaint.measureText(text) / 2, y + size * 0.4f, iconPaint);
			iconPaint.setXfermode(null);
			canvas.restoreToCount(saveLayer);
		}
		
		//spring back after release
		ringPaint.setAlpha(255);
        // After release the circle goes from base + delta back to base over 120 ms. Its position
        // is base + delta·(1−v); with delta 200 px and 60 ms elapsed, it sits 100 px out. At v = 1
        // the rect is snapped to the exact rest values to drop float error.
        if (dragReleaseTime>0) {
            float a = 0.1f + (System.currentTimeMillis() - dragReleaseTime); 
            a = a/bubbleDuration;
            float v = bubbleInterpolator.getInterpolation(a);
            if (v > 1) {
                v = 1;
            }
            float dx = v * dragDeltaX;
            float dy = v * dragDeltaY;
            
            centerRect.left = centerBaseRect.left + dragDeltaX -dx;
            centerRect.right = centerBaseRect.right + dragDeltaX -dx;
            centerRect.top = centerBaseRect.top + dragDeltaY -dy;
            centerRect.bottom = centerBaseRect.bottom + dragDeltaY -dy;
            
            batteryRect.left = batteryBaseRect.left + dragDeltaX -dx;
            batteryRect.right = batteryBaseRect.right + dragDeltaX -dx;
            batteryRect.top = batteryBaseRect.top + dragDeltaY -dy;
            batteryRect.bottom = batteryBaseRect.bottom + dragDeltaY -dy;

            if (v == 1) {
                dragReleaseTime = 0;
                centerRect.left = centerBaseRect.left;
    			centerRect.right = centerBaseRect.right;
    			centerRect.top = centerBaseRect.top;
    			centerRect.bottom = centerBaseRect.bottom;
            }
        }
        
		// A full battery freezes the fill with no horizontal shift.
		if(Config.batteryLevel==100)
			waveOffset=0;
		//draw circle
		canvas.save();
		int shadowAdd = DisplayHelper.scale(0);
		canvas.drawBitmap(centerBitmap, null, centerRect, ringPaint);
		// The layer is clipped to the circle's bounds, because shadowAdd is zero. Fill bitmaps
		// hanging outside the circle are cut away, and the mark's DST_OUT later affects only this
		// layer.
		int saveLayer = canvas.saveLayer(centerRect.left + shadowAdd, centerRect.top + shadowAdd, centerRect.right
				- shadowAdd, centerRect.bottom - shadowAdd, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		
		//draw battery
		batteryRect.top = centerRect.bottom - 1f*Config.batteryLevel/100 * centerRect.height();
		batteryRect.bottom = batteryRect.top + centerRect.height();
		canvas.drawBitmap(batteryBitmap, null, batteryRect, ringPaint);
		
		// A second copy sits one width to the right. When the fill is shifted left by waveOffset
		// (0 up to one width), the two copies together still cover the whole circle, which makes
		// the scroll seamless. The left/right used here come from the end of the previous frame or
		// from the drag.
		RectF batteryRect2 = new RectF(batteryRect.left + batteryRect.width(), batteryRect.top, batteryRect.right + batteryRect.width(),
				batteryRect.bottom);
		canvas.drawBitmap(batteryBitmap, null, batteryRect2, ringPaint);
		
		//wave 
		if(waveStartTime==0)
			waveStartTime = System.currentTimeMillis();
		// The wave advances only while not dragging, while batteryState is 1 and while below 100%.
		// Otherwise waveOffset keeps its last value. At 750 ms of 1500, waveOffset is half the
		// circle width. When a cycle completes, the timer restarts and the offset is left
		// unchanged for that frame.
		if(!dragging && Config.batteryState==1 && Config.batteryLevel<100){
			float a = 0.1f + (System.currentTimeMillis() - waveStartTime); 
			a = a/waveDuration;
			float v = waveInterpolator.getInterpolation(a);
			if(v<1){
				waveOffset= v*centerRect.width();
			}
			else{
				waveStartTime = System.currentTimeMillis();
			}
		}

		// This horizontal shift takes effect at the next frame's battery draw.
		batteryRect.left = centerRect.left - waveOffset;
		batteryRect.right = centerRect.right - waveOffset;

		ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// The mark is centred on the circle whatever their relative sizes, then drawn with DST_OUT
		// to cut its shape out of the fill.
		markRect.offsetTo(centerRect.left - (markRect.width() - centerRect.width())/2, centerRect.top - (markRect.height() - centerRect.height())/2);
		
		canvas.drawBitmap(markBitmap, null, markRect, ringPaint);
		ringPaint.setXfermode(null);
		canvas.restoreToCount(saveLayer);
		
		//draw ring
		if(centerRect.centerX() == centerBaseRect.centerX()
				&& centerRect.centerY() == centerBaseRect.centerY()){
			// Each ring's alpha is 255 − 60·|ring − pulseIndex|, floored at 30. With pulseIndex 1,
			// the rings get 195, 255 and 195; with pulseIndex 5, ring 0 falls to 30 and ring 2
			// gets 75. Radii are the circle radius plus 4, 16 and 30 scaled px.
			ringPaint.setAlpha(255-Math.abs(0 - pulseIndex)*60<=30?30:255-Math.abs(0 - pulseIndex)*60);
			canvas.drawCircle(centerRect.centerX(), centerRect.centerY(), centerRect.width() / 2 + DisplayHelper.scale(4), ringPaint);

			ringPaint.setAlpha(255-Math.abs(1 - pulseIndex)*60<=30?30:255-Math.abs(1 - pulseIndex)*60);
			canvas.drawCircle(centerRect.centerX(), centerRect.centerY(), centerRect.width() / 2 + DisplayHelper.scale(16), ringPaint);

			ringPaint.setAlpha(255-Math.abs(2 - pulseIndex)*60<=30?30:255-Math.abs(2 - pulseIndex)*60);
			canvas.drawCircle(centerRect.centerX(), centerRect.centerY(), centerRect.width() / 2 + DisplayHelper.scale(30), ringPaint);


			if (System.currentTimeMillis() - pulseTime > 100) {
				// After 8, the index wraps to -4. That gives a 13-step cycle of about 1.3 s, whose
				// negative values keep every ring dim for a while.
				pulseIndex = pulseIndex > 7 ? -4 : ++pulseIndex;
				pulseTime = System.currentTimeMillis();
			}
			String	text = Config.batteryLevel + "%";
			canvas.drawText(text, centerBaseRect.centerX() - textPaint.measureText(text) / 2, centerBaseRect.bottom + DisplayHelper.scale(80), textPaint);
		}

		// Selection is rechecked every frame, and isTouching is false unless a drag is active.
		// Entering a target runs its one-time actions only on the frame it becomes selected, and
		// home wins over phone, which wins over SMS.
		if (isTouching(homeBaseRect)) {
			if(!homeSelected){
				DebugLog.debug("home");
				if (Config.quake) {
					IntentLauncher.launchQuake(getContext());
				}
				snapBackStartTime = System.currentTimeMillis();
			}
			homeSelected = true;
		} else if (isTouching(phoneBaseRect)) {
			if(!phoneSelected){
				DebugLog.debug("phone");
				if (Config.quake) {
					IntentLauncher.launchQuake(getContext());
				}
				snapBackStartTime = System.currentTimeMillis();
			}
			phoneSelected = true;
		} else if (isTouching(smsBaseRect)) {
			if(!smsSelected){
				DebugLog.debug("sms");
				if (Config.quake) {
					IntentLauncher.launchQuake(getContext());
				}
				snapBackStartTime = System.currentTimeMillis();
			}
			smsSelected = true;
		} else {
			// Leaving every target starts a snap so that the restore branch above grows the icons
			// back.
			if(homeSelected || phoneSelected || smsSelected){
				snapBackStartTime = System.currentTimeMillis();
			}
			homeSelected = false;
			phoneSelected = false;
			smsSelected = false;
		}

		// Self-invalidation is what drives every time-based animation in this view.
		if(animating)
			invalidate();
	}

	/**
	 * Idle mode runs when no scatter offsets exist. Each bubble steps 0.0–0.5 px per axis per
	 * frame in its direction, bouncing off the screen's sides and between mid-height and the
	 * bottom. While dragging, positions come from applyDrag instead.
	 */
	private void drawTopBubbles(Canvas canvas) {

		bubblePaint.setAlpha(255);
		if (topBubbleOffsets==null) {
			Random random = new Random();
			for (int i = 0; i < topBubbles.length; i++) {
				if(!dragging){
					float value = random.nextInt(6) / 10f;
					float dx = topDirectionX[i] * value;
					float dy = topDirectionY[i] * value;
					topBubbles[i].left += dx;
					topBubbles[i].right += dx;
					topBubbles[i].top += dy;
					topBubbles[i].bottom += dy;

					if (topBubbles[i].left <= 0) {
						topDirectionX[i] = 1;
					} else if (topBubbles[i].right >= Config.screenWidth) {
						topDirectionX[i] = -1;
					}
					if (topBubbles[i].top <= Config.screenHeight/2) {
						topDirectionY[i] = 1;
					} else if (topBubbles[i].bottom >= Config.screenHeight) {
						topDirectionY[i] = -1;
					}
				}
				canvas.drawBitmap(bubbleBitmap, null, topBubbles[i], bubblePaint);
			}
		}else{
			// During scatter, each bubble moves from its release position back to its touch-down
			// snapshot over scatterDuration, at start + offset·(1−v). Clearing the offsets
			// afterward hands the bubbles back to idle drift.
			float a = 0 + (System.currentTimeMillis() - animStartTime); 
			a = a/scatterDuration;
			float v = bubbleInterpolator.getInterpolation(a);
			if (v > 1) {
				v = 1;
			}
			for (int i = 0; i < topBubbles.length; i++) {
				float dx = v * topBubbleOffsets[i][0];
				float dy = v * topBubbleOffsets[i][1];
				topBubbles[i].left = topBubblesStart[i].left + topBubbleOffsets[i][0] -dx;
				topBubbles[i].right = topBubblesStart[i].right + topBubbleOffsets[i][0] -dx;
				topBubbles[i].top = topBubblesStart[i].top + topBubbleOffsets[i][1] -dy;
				topBubbles[i].bottom = topBubblesStart[i].bottom + topBubbleOffsets[i][1] -dy;
				canvas.drawBitmap(bubbleBitmap, null, topBubbles[i], bubblePaint);
			}
			if (v >= 1) {
				animStartTime = 0;
				topBubbleOffsets = null;
			}
		}
	}
	
	/**
	 * Like drawTopBubbles, except this set is drawn before it is moved. Its step is up to
	 * scale(6)/10 px, so that scaled value must be positive for nextInt. Its vertical bounds are
	 * the top of the screen and mid-height.
	 */
	private void drawBottomBubbles(Canvas canvas) {

		bubblePaint.setAlpha(255);
		if (bottomBubbleOffsets==null) {
			Random random = new Random();
			for (int i = 0; i < bottomBubbles.length; i++) {
				canvas.drawBitmap(bubbleBitmap, null, bottomBubbles[i], bubblePaint);
				if(!dragging){
					float value = random.nextInt(DisplayHelper.scale(6)) / 10f;
					float dx = bottomDirectionX[i] * value;
					float dy = bottomDirectionY[i] * value;
					bottomBubbles[i].left += dx;
					bottomBubbles[i].right += dx;
					bottomBubbles[i].top += dy;
					bottomBubbles[i].bottom += dy;

					if (bottomBubbles[i].left <= 0) {
						bottomDirectionX[i] = 1;
					} else if (bottomBubbles[i].right >= Config.screenWidth) {
						bottomDirectionX[i] = -1;
					}
					if (bottomBubbles[i].top <= 0) {
						bottomDirectionY[i] = 1;
					} else if (bottomBubbles[i].bottom >= Config.screenHeight/2) {
						bottomDirectionY[i] = -1;
					}
				}
			}
		}else{
			// Same scatter interpolation as the top set, using the shared animStartTime.
			float a = 0 + (System.currentTimeMillis() - animStartTime); 
			a = a/scatterDuration;
			float v = bubbleInterpolator.getInterpolation(a);
			if (v > 1) {
				v = 1;
			}
			for (int i = 0; i < bottomBubbles.length; i++) {
				float dx = v * bottomBubbleOffsets[i][0];
				float dy = v * bottomBubbleOffsets[i][1];
				bottomBubbles[i].left = bottomBubblesStart[i].left + bottomBubbleOffsets[i][0] -dx;
				bottomBubbles[i].right = bottomBubblesStart[i].right + bottomBubbleOffsets[i][0] -dx;
				bottomBubbles[i].top = bottomBubblesStart[i].top + bottomBubbleOffsets[i][1] -dy;
				bottomBubbles[i].bottom = bottomBubblesStart[i].bottom + bottomBubbleOffsets[i][1] -dy;
				canvas.drawBitmap(bubbleBitmap, null, bottomBubbles[i], bubblePaint);
			}
			if (v >= 1) {
				animStartTime = 0;
				bottomBubbleOffsets = null;
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			// Raw screen coordinates are compared directly with centerRect, which is in view
			// coordinates. The two agree only when the view's top-left is at the screen's origin.
			touchDownX = event.getRawX();
			touchDownY = event.getRawY();
			if (touchDownX > centerRect.right || touchDownX < centerRect.left || touchDownY > centerRect.bottom
					|| touchDownY < centerRect.top) {
				// Returning false for a touch outside the circle declines the whole gesture, so no
				// MOVE or UP follows.
				return false;
			}
			// Snapshots taken here are the reference positions for applyDrag, computeBubbleOffsets
			// and the scatter animation.
			for (int i = 0; i < topBubbles.length; i++) {
				topBubblesStart[i] = new RectF(topBubbles[i]);
			}
			for (int i = 0; i < bottomBubbles.length; i++) {
				bottomBubblesStart[i] = new RectF(bottomBubbles[i]);
			}
			batteryBaseRect = new RectF(batteryRect);
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			dragDeltaX = event.getRawX() - touchDownX;
			dragDeltaY = event.getRawY() - touchDownY;
			// The offset is clamped so that the circle stays on screen. With rest left 390 on a
			// 1080 px screen, dx is limited to ±390, keeping the circle between x 0 and 1080.
			// Vertically, it may move up by its rest top and down by the space below its rest
			// bottom.
			dragDeltaX = dragDeltaX>centerBaseRect.left ? centerBaseRect.left:dragDeltaX;
			dragDeltaX = dragDeltaX<-centerBaseRect.left ? -centerBaseRect.left:dragDeltaX;
			dragDeltaY = dragDeltaY>Config.screenHeight-centerBaseRect.bottom ? Config.screenHeight-centerBaseRect.bottom:dragDeltaY;
			dragDeltaY = dragDeltaY<-centerBaseRect.top ? -centerBaseRect.top:dragDeltaY;
			centerRect.left = centerBaseRect.left + dragDeltaX;
			centerRect.right = centerBaseRect.right + dragDeltaX;
			centerRect.top = centerBaseRect.top + dragDeltaY;
			centerRect.bottom = centerBaseRect.bottom + dragDeltaY;
			
			batteryRect.left = batteryBaseRect.left + dragDeltaX;
			batteryRect.right = batteryBaseRect.right + dragDeltaX;
			batteryRect.top = batteryBaseRect.top + dragDeltaY;
			batteryRect.bottom = batteryBaseRect.bottom + dragDeltaY;

			// Bubbles move by a fraction of the drag, set in applyDrag, while the circle and fill
			// follow it fully.
			applyDrag(dragDeltaX, dragDeltaY);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = false;
			// Releasing over a target launches it and skips the spring-back and bubble scatter, so
			// the circle and bubbles stay where they were dropped. A cancelled gesture springs back.
			if (homeSelected && event.getAction() == MotionEvent.ACTION_UP) {
				IntentLauncher.launchApp(getContext(), "home");
				break;
			}
			if (phoneSelected && event.getAction() == MotionEvent.ACTION_UP) {
				IntentLauncher.launchApp(getContext(), "phone");
				break;
			}
			if (smsSelected && event.getAction() == MotionEvent.ACTION_UP) {
				IntentLauncher.launchApp(getContext(), "sms");
				break;
			}			
			// The clamped release offset becomes the starting point of the spring-back drawn in
			// onDraw.
			dragDeltaX = event.getRawX() - touchDownX;
			dragDeltaY = event.getRawY() - touchDownY;
			dragDeltaX = dragDeltaX>centerBaseRect.left ? centerBaseRect.left:dragDeltaX;
			dragDeltaX = dragDeltaX<-centerBaseRect.left ? -centerBaseRect.left:dragDeltaX;
			dragDeltaY = dragDeltaY>Config.screenHeight-centerBaseRect.bottom ? Config.screenHeight-centerBaseRect.bottom:dragDeltaY;
			dragDeltaY = dragDeltaY<-centerBaseRect.top ? -centerBaseRect.top:dragDeltaY;
			// The gesture's duration is added to the wave's start, so the wave phase, which was
			// frozen while dragging, resumes where it stopped instead of jumping.
			touchDownTime = System.currentTimeMillis() - touchDownTime;
			waveStartTime += touchDownTime;
			dragReleaseTime = System.currentTimeMillis();
			animStartTime = System.currentTimeMillis();
			computeBubbleOffsets();
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Overlap means the centre distance is under the circle's radius plus 30% of the target's
	 * width. With a 300 px circle and a 120 px icon, the threshold is 186 px.
	 */
	private boolean isTouching(RectF baseRect) {
		float dx = centerRect.centerX() - baseRect.centerX();
		float dy = centerRect.centerY() - baseRect.centerY();
		double d = Math.sqrt(dx * dx + dy * dy);
		if (d < centerRect.width() / 2 + baseRect.width() * 0.3) {
			return dragging;
		}
		return false;
	}

	/**
	 * Each offset is the bubble's displacement between touch-down and release. The scatter
	 * animation plays it back in reverse.
	 */
	private void computeBubbleOffsets() {
		topBubbleOffsets = new float[topBubbles.length][2];
		for (int i = 0; i < topBubbles.length; i++) {
			topBubbleOffsets[i][0] = topBubbles[i].centerX() - topBubblesStart[i].centerX();
			topBubbleOffsets[i][1] = topBubbles[i].centerY() - topBubblesStart[i].centerY();
		}
		bottomBubbleOffsets = new float[bottomBubbles.length][2];
		for (int i = 0; i < bottomBubbles.length; i++) {
			bottomBubbleOffsets[i][0] = bottomBubbles[i].centerX() - bottomBubblesStart[i].centerX();
			bottomBubbleOffsets[i][1] = bottomBubbles[i].centerY() - bottomBubblesStart[i].centerY();
		}
	}

	/**
	 * The scaling cancels out to one eighth of the drag on each axis. Dragging 400 px right moves
	 * the top bubbles 50 px right and the bottom ones 50 px left. Both sets are indexed by
	 * topBubbles.length, so the arrays must be the same length.
	 */
	private void applyDrag(float deltaX, float deltaY) {
			deltaX /= Config.screenWidth;
			deltaX/=4;
			deltaY /= centerBaseRect.top;
			deltaY/=8;
			for (int i = 0; i < topBubbles.length; i++) {
				topBubbles[i].left = topBubblesStart[i].left + Config.screenWidth/2 * deltaX;
				topBubbles[i].right = topBubblesStart[i].right + Config.screenWidth/2 * deltaX;
				bottomBubbles[i].left = bottomBubblesStart[i].left - Config.screenWidth/2 * deltaX;
				bottomBubbles[i].right = bottomBubblesStart[i].right - Config.screenWidth/2 * deltaX;
				
				topBubbles[i].top = topBubblesStart[i].top + centerBaseRect.top * deltaY;
				topBubbles[i].bottom = topBubblesStart[i].bottom + centerBaseRect.top * deltaY;
				bottomBubbles[i].top = bottomBubblesStart[i].top - centerBaseRect.top * deltaY;
				bottomBubbles[i].bottom = bottomBubblesStart[i].bottom - centerBaseRect.top * deltaY;
			}
	}

	private Bitmap loadBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Screens narrower than 720 px decode at half width and height, a quarter of the pixels.
		// BitmapFactory returns null if decoding fails.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		if (Config.screenWidth < 720) {
			options.inSampleSize = 2;
		}
		InputStream is = getContext().getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			// The stream is closed whether or not decoding succeeds; a close failure is only
			// printed.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHide() {
		// Stops the self-invalidating frame loop; reset starts it again.
		animating = false;
		touchDownTime = System.currentTimeMillis();
	}

	@Override
	public void recycleBitmaps() {
		// Hands each bitmap to DisplayHelper.recycle. The fields keep their references, so
		// onDraw's null checks will not reload the backgrounds afterward.
		DisplayHelper.recycle(backgroundBitmap);
		DisplayHelper.recycle(darkBackgroundBitmap);
		DisplayHelper.recycle(centerBitmap);
		
		DisplayHelper.recycle(batteryBitmap);
		DisplayHelper.recycle(markBitmap);
		
		DisplayHelper.recycle(homeBitmap);
		DisplayHelper.recycle(phoneBitmap);
		DisplayHelper.recycle(messageBitmap);
		
		DisplayHelper.recycle(bubbleBitmap);
	}

}
