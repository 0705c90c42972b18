/*
 * Shows a strip of five shortcut icons that the user drags up from the bottom of the screen; on
 * release it slides to one of two resting positions, and it draws a chevron whose shape follows
 * how far the bar is raised. The view is twice barHeight tall with a bottom margin of minus
 * barHeight, so at first only its upper half is on screen. init builds the layout, the two resting
 * rects and the icons, and it has to run before the view is drawn or touched, because the paint
 * and rects are null until then. onTouchEvent moves the view directly with layout() and hands each
 * release to SlideHandler, which reads expanded, the rects, slideDistance, startTime, interpolator
 * and animDuration from this object.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.citylight.R;
import com.evrotia.goscreenlock.theme.citylight.common.IntentLauncher;
import com.evrotia.goscreenlock.theme.citylight.shortcut.ActionLauncher;
import com.evrotia.goscreenlock.theme.citylight.shortcut.ShortcutType;

/**
 * 底部可滑动的快捷按钮栏。
 * 
 */
public final class BottomBar extends FrameLayout implements View.OnClickListener, Initializable {

    private FrameLayout container;

    private ImageView cameraIcon;
    private ImageView musicIcon;
    private ImageView settingsIcon;
    private ImageView emailIcon;
    private ImageView galleryIcon;

    /**
     * Holds the top and bottom of the view at ACTION_DOWN; each move is applied as an offset from
     * this rect, not from the current position.
     */
    private Rect touchStartRect;
    private int barHeight;
    private Paint strokePaint;
    private float touchStartY;

    /**
     * SlideHandler sets this on every animation step, and it decides which rect the next release
     * slides to.
     */
    boolean expanded = false;
    /**
     * Resting rect with the bottom at the screen edge, so both halves of the bar are visible,
     * icons included.
     */
    Rect collapsedRect;
    /**
     * Resting rect shifted down by barHeight, matching the starting layout where only the upper
     * half shows.
     */
    Rect expandedRect;

    /**
     * Timing read by SlideHandler: progress is elapsed milliseconds divided by animDuration, so
     * with the linear interpolator a slide lasts 120 ms.
     */
    Interpolator interpolator = new LinearInterpolator();
    int animDuration = 120;
    int slideDistance;
    long startTime;
    private SlideHandler slideHandler = new SlideHandler(this);

    public BottomBar(final Context context) {
        super(context);
    }

    @Override
    public void init() {
        barHeight = DisplayHelper.getMetrics(getContext()).barHeight;

        // With barHeight 80 the view is 160 px tall, and the negative margin pushes its lower 80
        // px below the screen.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, barHeight * 2,
                Gravity.BOTTOM);
        layoutParams.bottomMargin = -barHeight;
        setLayoutParams(layoutParams);

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DisplayHelper.scaleY(5));
        // FrameLayout skips onDraw by default; clearing this flag is what lets the chevron be
        // drawn.
        setWillNotDraw(false);

        collapsedRect = new Rect(0, Config.screenHeight - 2 * barHeight, Config.screenWidth,
                Config.screenHeight);
        expandedRect = new Rect(0, Config.screenHeight - barHeight, Config.screenWidth,
                Config.screenHeight + barHeight);
        touchStartRect = new Rect(collapsedRect);

        final Context context = getContext();
        container = new FrameLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        // Each icon is centred on an odd tenth of the width, with leftMargin step*(2k+1) -
        // barHeight/2. With width 480 and barHeight 80, the centres fall at 48, 144, 240, 336 and
        // 432, and the margins are 8, 104, 200, 296 and 392.
        final int step = Config.screenWidth / 10;
        // BOTTOM gravity puts the icons in the lower half of the container, the half that stays
        // off screen until the bar is raised.
        FrameLayout.LayoutParams layoutParams2 =
                new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.LEFT | Gravity.BOTTOM);

        // 左设置按钮
        settingsIcon = new ImageView(context);
        settingsIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        settingsIcon.setBackgroundResource(R.drawable.setting_selected);
        settingsIcon.setOnClickListener(this);
        layoutParams2.leftMargin = step - barHeight / 2;
        container.addView(settingsIcon, layoutParams2);

        // 音乐播放器
        musicIcon = new ImageView(context);
        musicIcon.setOnClickListener(this);
        musicIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        musicIcon.setBackgroundResource(R.drawable.music_selected);
        // Each icon gets a fresh LayoutParams, since a view keeps the params object it was added
        // with.
        layoutParams2 =
                new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.LEFT | Gravity.BOTTOM);
        layoutParams2.leftMargin = step * 3 - barHeight / 2;
        container.addView(musicIcon, layoutParams2);

        // 相册
        galleryIcon = new ImageView(context);
        galleryIcon.setOnClickListener(this);
        galleryIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        galleryIcon.setBackgroundResource(R.drawable.gallery_selected);
        layoutParams2 =
                new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.LEFT | Gravity.BOTTOM);
        layoutParams2.leftMargin = step * 5 - barHeight / 2;
        container.addView(galleryIcon, layoutParams2);

        // 相机
        cameraIcon = new ImageView(context);
        cameraIcon.setOnClickListener(this);
        cameraIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cameraIcon.setBackgroundResource(R.drawable.camera_selected);
        layoutParams2 =
                new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.LEFT | Gravity.BOTTOM);
        layoutParams2.leftMargin = step * 7 - barHeight / 2;
        container.addView(cameraIcon, layoutParams2);

        // 邮件
        emailIcon = new ImageView(context);
        emailIcon.setOnClickListener(this);
        emailIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        emailIcon.setBackgroundResource(R.drawable.email_selected);
        layoutParams2 =
                new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.LEFT | Gravity.BOTTOM);
        layoutParams2.leftMargin = step * 9 - barHeight / 2;
        container.addView(emailIcon, layoutParams2);

        addView(container);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int radius = DisplayHelper.scaleY(40);

        // This is 0 when the bottom is at the screen edge (raised) and 1 when it is barHeight
        // lower; the clamps in onTouchEvent keep it in that range.
        float expandedPercent = (getBottom() - Config.screenHeight) / (float) barHeight;
        // Opening angle of the chevron: 180 degrees, a flat line, when raised, and 110 degrees
        // when lowered.
        float angle = 180 - expandedPercent * 70;

        int x0 = Config.screenWidth / 2;
        // y0 is barHeight in view coordinates, the line between the two halves, so the chevron
        // sits at the bottom edge of the upper half.
        int y0 = barHeight;

        float stroke = strokePaint.getStrokeWidth();

        // Half the angle gives each arm's horizontal and vertical reach. At 110 degrees, sin 55° ≈
        // 0.82 and cos 55° ≈ 0.57 of radius, so the arms rise to an upward point; at 180 degrees
        // y1 is 0 and the line is flat.
        float x1 = (float) Math.sin(angle / 180 / 2 * Math.PI) * radius;
        float y1 = (float) Math.cos(angle / 180 / 2 * Math.PI) * radius;

        // The arms overlap by stroke/8 at the apex so the joint shows no gap, and both are lifted
        // 2*stroke above y0.
        canvas.drawLine(x0 - x1, y0 - stroke * 2, x0 + stroke / 8, y0 - stroke * 2 - y1, strokePaint);
        canvas.drawLine(x0 - stroke / 8, y0 - stroke * 2 - y1, x0 + x1, y0 - stroke * 2, strokePaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartRect.top = getTop();
                touchStartRect.bottom = getBottom();
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Every release slides to the other resting rect, whichever way the drag went: when
            // not expanded it slides to collapsedRect, and when expanded it slides to
            // expandedRect.
            case MotionEvent.ACTION_UP:
                if (!expanded) {
                    // slideDistance is the current offset from the target; a bottom at screen
                    // height + 50 gives 50, so the animation starts from where the finger left the
                    // bar.
                    slideDistance = getBottom() - collapsedRect.bottom;
                    slideHandler.sendEmptyMessage(1);
                } else {
                    slideDistance = expandedRect.bottom - getBottom();
                    slideHandler.sendEmptyMessage(2);
                }
                // The message is queued, not run inline, so startTime is set before SlideHandler
                // reads it.
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used so the offset is not disturbed by the view
                // moving under the finger.
                int diff = (int) (event.getRawY() - touchStartY);

                // 下滑时的边界处理
                if (touchStartRect.bottom + diff < Config.screenHeight) {
                    diff = Config.screenHeight - touchStartRect.bottom;
                }

                // 上滑时的边界处理
                if (touchStartRect.bottom - barHeight + diff > Config.screenHeight) {
                    diff = Config.screenHeight - touchStartRect.bottom + barHeight;
                }

                layout(getLeft(), touchStartRect.top + diff, getRight(), touchStartRect.bottom
                        + diff);

                break;
            default:
                break;
        }

        // Every event is consumed, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        super.onLayout(changed, l, t, r, b);
        // onDraw depends on getBottom(), so the view redraws after each layout, including those
        // made during the drag and the slide.
        invalidate();
    }

    @Override
    public void onClick(final View view) {
        // Icons are matched by identity; a click from any other view does nothing.
        if (view == settingsIcon) {
            final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            IntentLauncher.launch(getContext(), intent);
        } else if (view == musicIcon) {
            ActionLauncher.launch(getContext(), ShortcutType.MUSIC);
        } else if (view == galleryIcon) {
            ActionLauncher.launch(getContext(), ShortcutType.GALLERY);
        } else if (view == cameraIcon) {
            IntentLauncher.launchApp(getContext(), "camera");
        } else if (view == emailIcon) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("plain/text");
            IntentLauncher.launch(getContext(), intent);
        }
    }

}
