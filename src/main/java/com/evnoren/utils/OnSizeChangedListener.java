package com.evnoren.utils;

public interface OnSizeChangedListener {
	void onHigher();
	void onLower();
}
