/*
 * Keeps the ad layer's persisted values in the default SharedPreferences, and keeps the display's
 * density and pixel size in statics. It also makes an ad_images folder under the app cache. The
 * constructor must run before any static getter or setter, because prefs stays null until then.
 * Only isDebugMode checks for null; the others use prefs directly. Every setter commits
 * synchronously, so the value is on disk when it returns.
 */
package com.jalrator.shootbubble.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * The ad layer's persisted settings and the screen's figures. Created once in
 * ApplicationListener.onCreate; the rest of the code uses its statics.
 */
public class AppSettings {
	public static String cacheDir;
	public static float density = 1.0f;
	public static int screenWidth;
	public static int screenHeight;
	private static SharedPreferences prefs;

	public AppSettings(Context context) {
		// prefs is static, so each new instance replaces it with the same default preferences
		// file.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		File dir = new File(context.getCacheDir(), "ad_images");
		// mkdirs returns false when the folder already exists; the result is ignored, so cacheDir
		// is set either way.
		dir.mkdirs();
		cacheDir = dir.getAbsolutePath();
	}

	public String getCacheDir() {
		return cacheDir;
	}

	/** The version of the downloaded house-ad config. */
	public String getDv() {
		return prefs.getString("dv", "");
	}

	public void setDv(String dv) {
		prefs.edit().putString("dv", dv).commit();
	}

	public static boolean isDebugMode() {
		return prefs != null && prefs.getBoolean("debugMode", false);
	}

	public static void setDebugMode(boolean debug) {
		prefs.edit().putBoolean("debugMode", debug).commit();
	}

	/** Written by GamePrefs at the first start. */
	public static long getInstallTime() {
		// With no stored install time this returns the current time, so the time since install
		// reads as about zero.
		return prefs.getLong("installtimestamp", System.currentTimeMillis());
	}

	public static String getGpStatus() {
		return prefs.getString("gpStatus", null);
	}

	public static void setGpStatus(String status) {
		prefs.edit().putString("gpStatus", status).commit();
	}

	public static String getCountryName() {
		return prefs.getString("countryName", "");
	}

	public static void setCountryName(String name) {
		prefs.edit().putString("countryName", name).commit();
	}

	public static void setLocation(String location) {
		prefs.edit().putString("location", location).commit();
	}

	public static int getCurrIndex() {
		return prefs.getInt("currIndex", 0);
	}

	public static void incrementCurrIndex() {
		// The value is read and then written back one higher; it starts from 0 when never set.
		prefs.edit().putInt("currIndex", getCurrIndex() + 1).commit();
	}

	public static boolean isChinaLocale() {
		// Only the country codes are compared, so any language with country CN counts.
		return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
	}

	public static long getLastLaunchTime() {
		return prefs.getLong("lastLaunchTime", 0);
	}

	public static void setLastLaunchTime(long time) {
		prefs.edit().putLong("lastLaunchTime", time).commit();
	}

	public static long getLastMsgTime() {
		// Returns -1 when never set, unlike lastLaunchTime, which defaults to 0.
		return prefs.getLong("lastMsgTime", -1);
	}

	public static void setLastMsgTime(long time) {
		prefs.edit().putLong("lastMsgTime", time).commit();
	}

	public static int getMsgCount() {
		return prefs.getInt("msgCount", 0);
	}

	public static void setMsgCount(int count) {
		prefs.edit().putInt("msgCount", count).commit();
	}

	/** GIF ads play through android.graphics.Movie. */
	public static boolean isFlashFeature() {
		return true;
	}
}
