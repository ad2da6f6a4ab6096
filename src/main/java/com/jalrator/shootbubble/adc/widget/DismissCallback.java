package com.jalrator.shootbubble.adc.widget;

/**
 * What the quit dialog does when the player answers no.
 */
public interface DismissCallback {
	void onDismiss();
}
