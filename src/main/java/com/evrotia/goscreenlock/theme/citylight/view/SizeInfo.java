/*
 * Immutable width and height in screen pixels, already scaled from the image's own size.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

/**
 * 图片按屏幕缩放后的大小。
 */
final class SizeInfo {
	final int width;
	final int height;

	SizeInfo(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}
