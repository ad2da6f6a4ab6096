package com.jalrator.shootbubble.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The persisted count of app starts.
 */
public class StartCounter {

	private final SharedPreferences prefs;

	StartCounter(Context context) {
		prefs = context.getSharedPreferences("start_counter", Context.MODE_PRIVATE);
	}

	public void onAppStart() {
		// Reads the stored count, adds one and writes it back with commit, which saves before
		// returning; an unset count starts from 0.
		prefs.edit().putInt("count", getStartCount() + 1).commit();
	}

	public int getStartCount() {
		return prefs.getInt("count", 0);
	}
}
