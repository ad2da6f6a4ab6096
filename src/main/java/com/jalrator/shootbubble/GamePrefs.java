/*
 * Keeps settings and progress per game mode in the default SharedPreferences: the furthest level
 * reached, best stars per level, and best shot counts packed as three-digit fields. getInstance
 * must run before any instance method, since it loads the static prefs those methods read.
 */
package com.jalrator.shootbubble;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class GamePrefs {
	private static SharedPreferences prefs = null;
	private static GamePrefs instance = null;

	private GamePrefs(Context mCtx) {
		super();
	}
	
	public static GamePrefs getInstance(Context mCtx) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(mCtx.getApplicationContext());
			// The install timestamp is written only while it is absent (the -1 default), so later
			// calls leave it alone.
			if (prefs.getLong("installtimestamp", -1) < 0) {
				Editor edit = prefs.edit();
				edit.putLong("installtimestamp", System.currentTimeMillis());
				edit.commit();
			}
			instance = new GamePrefs(mCtx);
		}	
		
		return instance;
	}
	
	private static String repeatChar(int n, char c) {
		if (n< 0)	throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + n);

	    final char[] chars = new char[n];
	    for (int i = 0; i < chars.length; i++) {
	      chars[i] = c;
	    }
	    return new String(chars);
	}
	
	/**
	 * Null input returns null, and a string already at least length long is returned unchanged.
	 * For example, padLeft("7", 3, '0') gives "007".
	 */
	public static String padLeft(String stringToPad, int length, char padding) {
		String txt = null;
		if (stringToPad != null) {
			int offset = length - stringToPad.length();
			txt = (offset > 0 ? repeatChar(offset, padding).concat(stringToPad) : stringToPad);
		} else {
			txt = stringToPad;
		}		
		
		return txt;
	}
	
	public int getLastPlayLevel(int gameMode) {
		return prefs.getInt("lastPlayLevel_"+gameMode, 0);
	}
	
	public int getBestShoot(int level, int gameMode) {
		int res = 0;
		String bestShootStr = prefs.getString("bestShoot_"+gameMode, "");
		// The field for level n spans characters n*3 to n*3+3. With "012005", level 1 gives 5;
		// level 2, or an unparsable field, gives 0.
		if (bestShootStr.length()/3 >= level+1) {
			String shoot = bestShootStr.substring(level*3, (level+1)*3);
			try {
				res = Integer.parseInt(shoot.trim());
			} catch (NumberFormatException ne) {
			}
		}
		
		return res;
	}
	
	public void saveBestShoot(int level, int shoot, int gameMode) {
		String bestShootStr = prefs.getString("bestShoot_"+gameMode, "");
		int size = bestShootStr.length();
		StringBuilder sb = new StringBuilder(bestShootStr);
		String st = padLeft(String.valueOf(shoot), 3, '0');
		Editor edit = prefs.edit();
		// With no field yet for this level, the value is appended at the end. Otherwise it
		// replaces the stored field only when it is lower.
		if ( size/3 < level+1 ) {
			sb.append(st);
			edit.putString("bestShoot_"+gameMode, sb.toString());
			edit.commit();
		} else {
			String oldBestStr = bestShootStr.substring(level*3, (level+1)*3);
			try {
				// Both strings are three zero-padded digits, so string order matches numeric order
				// for 0 to 999; for example, "009" sorts before "012".
				if (st.compareTo(oldBestStr) < 0) {
					sb.replace(level*3, level*3+3, st);
					edit.putString("bestShoot_"+gameMode, sb.toString());
					edit.commit();
				}
			} catch (NumberFormatException ne) {
			}
		}
	}
	
	public void setBgMusic(boolean isPlay) {
		Editor edit = prefs.edit();
		edit.putBoolean("bgMusic", isPlay);
		edit.commit();
	}
	
	public boolean isBgMusic() {
		return prefs.getBoolean("bgMusic", true);
	}
	
	public int getBestStars(int level, int gameMode) {
		return prefs.getInt("bestStars_"+gameMode+"_"+level, 0);
	}
	
	public void saveBestStars(int level, int stars, int gameMode) {
		if (stars > getBestStars(level, gameMode)) {
			Editor edit = prefs.edit();
			edit.putInt("bestStars_"+gameMode+"_"+level, stars);
			edit.commit();
		}
	}
	
	public void saveLastPlayLevel(int level, int gameMode) {
		if (level > getLastPlayLevel(gameMode)) {
			Editor edit = prefs.edit();
			edit.putInt("lastPlayLevel_"+gameMode, level);
			edit.commit();
		}
	}
}
