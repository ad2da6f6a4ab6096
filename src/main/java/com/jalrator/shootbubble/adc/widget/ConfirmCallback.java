package com.jalrator.shootbubble.adc.widget;

/**
 * What the quit dialog does when the player confirms leaving.
 */
public interface ConfirmCallback {
	/**
	 * It takes no arguments, so an implementation holds whatever it needs to quit.
	 */
	void onConfirm();
}
