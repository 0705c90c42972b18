/*
 * One method, init, for setup that runs after construction and before the view joins the panel.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

/**
 * 需要在加入面板前初始化的视图。
 */
public interface Initializable {
	void init();
}
