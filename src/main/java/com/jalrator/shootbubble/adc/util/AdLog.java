/*
 * Writes debug log lines only while AppSettings reports debug mode. Each method reads that setting
 * again before logging, so debugEnabled holds the most recent check.
 */
package com.jalrator.shootbubble.adc.util;

import android.util.Log;

import com.jalrator.shootbubble.ads.AppSettings;

public class AdLog {
	public static boolean debugEnabled = false;

	public static void log(String message) {
		debugEnabled = AppSettings.isDebugMode();
		if (debugEnabled) {
			// log and logDebug both use the same fixed tag; logWithTag lets the caller choose one.
			Log.d("com.jalrator.marketing", message);
		}
	}

	public static void logWithTag(String tag, String message) {
		debugEnabled = AppSettings.isDebugMode();
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}

	public static void logDebug(String message) {
		debugEnabled = AppSettings.isDebugMode();
		if (debugEnabled) {
			Log.d("com.jalrator.marketing", message);
		}
	}
}
