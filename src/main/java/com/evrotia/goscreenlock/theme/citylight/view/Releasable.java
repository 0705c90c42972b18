/*
 * One method, release, for freeing what a view holds when the panel is destroyed.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

/**
 * 销毁时释放资源的视图。
 */
public interface Releasable {
	void release();
}
