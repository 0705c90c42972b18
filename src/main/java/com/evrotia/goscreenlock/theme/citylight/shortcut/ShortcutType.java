/*
 * The two bottom-bar shortcuts; ActionLauncher opens music for MUSIC and the gallery otherwise.
 */
package com.evrotia.goscreenlock.theme.citylight.shortcut;

/**
 * 底部栏的快捷方式。
 */
public enum ShortcutType {
	MUSIC, GALLERY
}
