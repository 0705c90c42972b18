/*
 * One method, update, that refreshes a view from a bundle of new values.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.os.Bundle;

/**
 * 可用数据包刷新的视图。
 */
public interface Refreshable {
	void update(Bundle bundle);
}
