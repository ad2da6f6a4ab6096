/*
 * Ad states; isActive does an exact, case-sensitive match of a string against ACTIVE.
 */
package com.jalrator.shootbubble.adc.util;

public enum AdState {
	ACTIVE, UNUSED, NONE;

	public static boolean isActive(String val) {
		if (val != null) {
			if (ACTIVE.name().equals(val)) {
				return true;
			}
		}
		return false;
	}
}
