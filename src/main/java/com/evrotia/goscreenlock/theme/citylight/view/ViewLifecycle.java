/*
 * Callbacks for a view as the lock screen is shown, reset, hidden and torn down; the last one
 * frees its bitmaps.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

/**
 * 随锁屏显示、隐藏和销毁的视图。
 */
public interface ViewLifecycle {
	void onVisible();

	void reset();

	void onHide();

	void recycleBitmaps();
}
