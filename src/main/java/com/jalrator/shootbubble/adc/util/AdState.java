package com.jalrator.shootbubble.adc.util;

public enum AdState {
	ACTIVE, UNUSED, NONE;

	public static boolean isActive(String val) {
		if (val != null) {
			AdState s = valueOf(val);
			if (ACTIVE == s) {
				return true;
			}
		}
		return false;
	}
}
