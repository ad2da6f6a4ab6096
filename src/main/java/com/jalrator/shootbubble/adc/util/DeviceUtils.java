/*
 * Static helpers for the ad code: lenient parsers that fall back to a default on null, blank or
 * malformed text, screen and network checks, a per-action answer tally kept as a Properties file
 * in the app's files directory, and device location lookup. recordAnswer and loadProperties read
 * the same cache file, and recordAnswer also puts the updated Properties on the
 * ApplicationListener. updateLocationInfo and getLastLocation share the static lastLocation, and
 * once either sets it, getLastLocation returns it without querying providers again. isNewDay
 * relies on one shared day-level formatter.
 */
package com.jalrator.shootbubble.adc.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.ads.ApplicationListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public abstract class DeviceUtils {
	/**
	 * Last fix found by updateLocationInfo or getLastLocation; stays null until a provider returns
	 * one.
	 */
	private static Location lastLocation;
	/**
	 * A day-only pattern, so formatting a timestamp and parsing it back cuts it to local midnight
	 * for isNewDay.
	 */
	private static DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Trims before parsing and swallows any parse failure, so " 2.5 " gives 2.5 while "abc", null
	 * or blank give defaultVal.
	 */
	public static float parseFloatOr(String val, float defaultVal) {
		float result = defaultVal;
		if (val != null && val.trim().length() > 0) {
			try {
				result = Float.parseFloat(val.trim());
			} catch (Exception localException) {
			}
		}
		return result;
	}

	/**
	 * The context is only checked for null, which returns dp truncated and unscaled; otherwise dp
	 * is scaled by AppSettings.density and rounded half up, so 3dp at density 1.5 gives (int)(4.5
	 * + 0.5) = 5.
	 */
	public static int dpToPx(Context context, float dp) {
		int result = 0;
		if (context == null) {
			result = (int) dp;
		} else {
			result = (int) (dp * AppSettings.density + 0.5);
		}
		return result;
	}

	/**
	 * Follows the same trim-and-fallback rule as parseFloatOr: "12 " gives 12, and "1.5" fails to
	 * parse and gives defaultVal.
	 */
	public static int parseIntOr(String val, int defaultVal) {
		int iv = defaultVal;
		if (val != null && val.trim().length() > 0) {
			try {
				iv = Integer.parseInt(val.trim());
			} catch (Exception localException) {
			}
		}
		return iv;
	}

	/**
	 * Returns val trimmed, or defaultVal when val is null or only whitespace.
	 */
	public static String stringOr(String val, String defaultVal) {
		String result = defaultVal;
		if (val != null && val.trim().length() > 0) {
			result = val.trim();
		}
		return result;
	}

	/**
	 * Reads entries shaped {key=value} into a LinkedHashMap, so iteration keeps their order of
	 * appearance. Text between entries is ignored, and a later duplicate key replaces the earlier
	 * value. For example, "{a=1} x {b= 2}" gives a=1 and b=2.
	 */
	public static Map parseBraceMap(String val) {
		Map result = new LinkedHashMap();

		if ((val == null) || ("".equals(val.trim()))) {
			return result;
		}

		val = val.trim();
		while (true) {
			int leftBraceIndex = val.indexOf('{');
			if (leftBraceIndex < 0) {
				break;
			}
			// Parsing stops when no '}' remains or when '}' is the first character of what is
			// left.
			int rightBraceIndex = val.indexOf('}');
			if (rightBraceIndex <= 0) {
				break;
			}
			String entry = val.substring(leftBraceIndex + 1, rightBraceIndex);
			// Entries without '=' or with '=' at their start are skipped. Only the first '='
			// splits the entry, so {a=b=c} maps a to "b=c".
			if ((entry != null) && (entry.indexOf("=") > 0)) {
				int equalIndex = entry.indexOf("=");
				String key = entry.substring(0, equalIndex).trim();
				String vv = entry.substring(equalIndex + 1).trim();
				result.put(key, vv);
			}
			// Drops everything through the consumed '}' so the next pass finds the following
			// entry.
			val = val.substring(rightBraceIndex + 1);
		}

		return result;
	}

	/**
	 * Bumps one of three counters for currAction, stored as "yes,no,back" in the cache file.
	 * "auto" and any other answer leave the counts unchanged but still write the entry. Every
	 * exception is printed and swallowed, so callers never see a failure.
	 */
	public static void recordAnswer(ApplicationListener app,
			String currAction, String answer) {
		FileInputStream fis = null;
		try {
			File filesDir = app.getFilesDir();
			File cacheFile = new File(filesDir, AdConstants.AD_CACHE_FILE);
			boolean exists = cacheFile.exists();

			if (exists) {
				fis = new FileInputStream(cacheFile);
				if (fis != null) {
					Properties p = new Properties();
					p.load(fis);
					// Closed here because the same file is reopened below to be overwritten.
					IoUtils.closeQuietly(fis);
					AdLog.log((new StringBuilder("before write"))
							.append(" ").append(AdConstants.AD_CACHE_FILE)
							.append(" values ").append(p).toString());
					String val = p.getProperty(currAction);
					// Missing or short values count as zero. A null property splits to an empty
					// array, and a stored "3" gives yes=3, no=0, back=0.
					String[] vals = split(val, ",", true);
					int yesCount = 0;
					int noCount = 0;
					int backCount = 0;
					if ((vals != null) && (vals.length > 0)) {
						yesCount = DeviceUtils.parseIntOr(vals[0], 0);
					}
					if ((vals != null) && (vals.length > 1)) {
						noCount = DeviceUtils.parseIntOr(vals[1], 0);
					}
					if ((vals != null) && (vals.length > 2)) {
						backCount = DeviceUtils.parseIntOr(vals[2], 0);
					}

					if ("yes".equalsIgnoreCase(answer)) {
						yesCount++;
					} else if ("no".equalsIgnoreCase(answer)) {
						noCount++;
					} else if ("back".equalsIgnoreCase(answer)) {
						backCount++;
					} else if ("auto".equalsIgnoreCase(answer)) {
						// automatic answers are not counted
					}

					// Example: a stored "3,1,0" with answer "no" is rewritten as "3,2,0".
					String sbValue = (new StringBuilder()).append(yesCount)
							.append(",").append(noCount).append(",")
							.append(backCount).toString();

					p.setProperty(currAction, sbValue);
					// append=false truncates the file, and store writes back every loaded
					// property, so the counts of other actions are kept.
					FileOutputStream fos = new FileOutputStream(cacheFile,
							false);

					p.store(fos, "");
					IoUtils.closeOutput(fos);
					// Keeps the listener's in-memory copy in step with what was just written.
					app.cacheProperties = p;

				}
			} else {
				AdLog.log((new StringBuilder()).append(
						AdConstants.AD_CACHE_FILE).append(
						" file not exists!")
						.toString());

				// On the first answer, writes a single key=counts line directly rather than
				// through Properties, so answer "yes" for action X gives "X=1,0,0".
				FileOutputStream fosNew = app.openFileOutput(
						AdConstants.AD_CACHE_FILE, Context.MODE_PRIVATE);

				int yesCount = 0;
				int noCount = 0;
				int backCount = 0;
				if ("yes".equalsIgnoreCase(answer)) {
					yesCount = 1;
				} else if ("no".equalsIgnoreCase(answer)) {
					noCount = 1;
				} else if ("back".equalsIgnoreCase(answer)) {
					backCount = 1;
				} else if ("auto".equalsIgnoreCase(answer)) {
					// automatic answers are not counted
				}
				String sb = (new StringBuilder()).append(currAction)
						.append("=").append(yesCount).append(",")
						.append(noCount).append(",").append(backCount)
						.toString();
				StreamUtils.copy(new ByteArrayInputStream(sb.getBytes()),
						fosNew);
				IoUtils.closeOutput(fosNew);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as a file named su exists in any of the listed directories; it checks
	 * only that the file exists.
	 */
	public static boolean isRooted() {
		boolean found = false;
		String filePath;
		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
				"/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
				"/system/bin/failsafe/", "/data/local/" };
		for (String where : places) {
			filePath = where + "su";
			if (new File(filePath).exists()) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Compares calendar days, not elapsed hours: both times are cut to midnight through dayFormat,
	 * and a gap of at least one day counts as a new day. For example, 23:50 yesterday against
	 * 00:10 today gives true, while 00:10 against 23:50 on the same day gives false. Any exception
	 * gives false.
	 */
	public static boolean isNewDay(long lastlyExecuteTime) {
		boolean newDay = false;
		try {
			String lastlyExecuteDay = dayFormat.format(new Date(
					lastlyExecuteTime));
			String currentDay = dayFormat.format(new Date());
			long expiringDay = dayFormat.parse(lastlyExecuteDay)
					.getTime();
			long nextDay = dayFormat.parse(currentDay)
					.getTime();
			if ((nextDay - expiringDay) >= 24 * 60 * 60 * 1000) {
				newDay = true;
			}
			AdLog.log((new StringBuilder())
					.append("lastExecuteDay:")
					.append(lastlyExecuteDay).append(",currentDay:")
					.append(currentDay).append(",reset count:").append(newDay)
					.toString());
		} catch (Exception localException) {
		}
		return newDay;
	}

	public static boolean isFullscreen(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * True if any network of any type reports CONNECTED; a null list gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] info = cm.getAllNetworkInfo();

		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				NetworkInfo.State state = info[i].getState();

				if (state == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only "on", "1" or "true", in any case, give true, and any other non-blank text gives false;
	 * null or blank gives defaultVal. The comparison uses the untrimmed value, so " true" gives
	 * false.
	 */
	public static Boolean parseBool(String val, boolean defaultVal) {
		boolean result = defaultVal;
		if (val != null && val.trim().length() > 0) {
			if ("on".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val)
					|| "true".equalsIgnoreCase(val)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Splits on every occurrence of sep and keeps empty pieces: with ",", "a,,b" gives a, "", b,
	 * an empty string gives one empty piece, and null gives an empty array. With trim set, both
	 * the whole value and each piece are trimmed.
	 */
	public static String[] split(String val, String sep, boolean trim) {
		List result = new ArrayList();
		if (val != null) {
			if (trim) {
				if (val == null) {
					val = "";
				} else {
					val = val.trim();
				}
			}
			while (true) {
				int sepIndex = val.indexOf(sep);
				if (sepIndex < 0) {
					result.add(trim ? val.trim() : val);
					break;
				}
				String part = val.substring(0, sepIndex);
				if (trim) {
					part = part.trim();
				}
				result.add(part);
				val = val.substring(sepIndex + 1);
			}
		}
		return (String[]) result.toArray(new String[0]);
	}

	/**
	 * Counts the install day as day 1: up to 23h59m after install gives 1 and 25 hours gives 2. A
	 * negative install time also gives 1.
	 */
	public static int getDaysSinceFirstRun() {
		long firstRunTime = AppSettings.getInstallTime();
		long currTime = System.currentTimeMillis();
		int dayCount = 1;
		if (firstRunTime >= 0L) {
			dayCount = (int) ((currTime - firstRunTime) / 86400000L) + 1;
		}
		return dayCount;
	}

	public static boolean isPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Looks only at the state of the Wi-Fi network, ignoring other connections.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
	}
	
	/** 
	 * Returns the distance between the top of the visible display frame and
	 * the top of the content view.
	 */
	  public static int getTitleBarHeight(Activity activity) {  
	        Rect outRect1 = new Rect();  
	        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);  
	        
	        int contentViewTop =   
	              activity.getWindow().findViewById(android.R.id.content).getTop();  
	         // Math.abs keeps the result non-negative whichever of the two tops is higher.
	         int titleBarHeight = contentViewTop - outRect1.top;  
	         return Math.abs(titleBarHeight);  
	        
	   }
	  
	  /**
	   * Refreshes lastLocation from the last known GPS fix, falling back to the network provider,
	   * and checks the matching permission for each; it never requests a new fix. When a fix is
	   * found and no country is saved yet, it reverse-geocodes one address with Locale.US and
	   * saves the country name, plus the address lines joined by spaces, into AppSettings.
	   */
	  public static void updateLocationInfo(Context context){
			StringBuilder sb = new StringBuilder();
			if (context != null) {
				Location bestLocation = null;
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				PackageManager packageManager = context.getPackageManager();
				String packageName = context.getPackageName();
				if (packageManager.checkPermission(
						android.Manifest.permission.ACCESS_FINE_LOCATION,
						packageName) == PackageManager.PERMISSION_GRANTED) {
					Location gpsLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (gpsLocation != null) {
						bestLocation = gpsLocation;
						AdLog.log("get location from gps:"
								+ gpsLocation.getLatitude() + ","
								+ gpsLocation.getLongitude());
					}
				}

				// The network fix is used only when no GPS fix was obtained.
				if (bestLocation == null) {
					if (packageManager.checkPermission(
							android.Manifest.permission.ACCESS_COARSE_LOCATION,
							packageName) == PackageManager.PERMISSION_GRANTED) {
						Location networkLocation = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (networkLocation != null) {
							bestLocation = networkLocation;
							AdLog.log("get location from network:"
									+ networkLocation.getLatitude() + ","
									+ networkLocation.getLongitude());
						}
					}
				}

				if (bestLocation != null) {
					lastLocation = bestLocation;
					// Geocoding runs only while the saved country name is empty, so after a
					// country is stored, later calls just update lastLocation.
					boolean updateLoc = TextUtils.isEmpty(AppSettings
							.getCountryName());
					if (updateLoc) {
						Geocoder geocoder = new Geocoder(context, Locale.US);
						try {
							List addresses = geocoder.getFromLocation(
									bestLocation.getLatitude(),
									bestLocation.getLongitude(), 1);
							if (addresses.size() > 0) {
								Address address = (Address) addresses.get(0);
								String countryName = address.getCountryName();
								if (!TextUtils.isEmpty(countryName)) {
									AdLog.log("countryName:" + countryName);
									AppSettings.setCountryName(countryName);
								}

								// getMaxAddressLineIndex returns -1 when the address has no lines,
								// which skips the loop and saves no location text.
								int k = address.getMaxAddressLineIndex();
								if (k >= 0) {
									for (int i = 0; i <= k; i++) {
										sb.append(address.getAddressLine(i));
										if (i < k) {
											sb.append(" ");
										}
									}
								}

								if (sb.length() > 0)
									AppSettings.setLocation(sb.toString());
							}
						} catch (IOException e) {
							// A geocoder I/O failure is only printed; lastLocation has already
							// been updated by this point.
							e.printStackTrace();
						}

					}
				}

			}
	  }
	  
	  /**
	   * Returns the cached fix when there is one. Otherwise it queries the GPS and then the
	   * network last-known locations under the same permission checks as updateLocationInfo,
	   * without geocoding. The result may be null.
	   */
	  public static Location getLastLocation(Context context){
		  if ((context != null) && (lastLocation == null)) {

				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);

				PackageManager packageManager = context.getPackageManager();

				String packageName = context.getPackageName();

				if (packageManager.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
						packageName) == PackageManager.PERMISSION_GRANTED) {

					Location gpsLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (gpsLocation != null) {

						lastLocation = gpsLocation;

						AdLog.log((new StringBuilder("get location from gps:")).append(
								gpsLocation.getLatitude()).append(",")
								.append(gpsLocation.getLongitude()).toString());
					}

				}

				if ((lastLocation == null)
						&& (packageManager.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION,
								packageName) == PackageManager.PERMISSION_GRANTED)) {

					Location networkLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (networkLocation != null) {

						lastLocation = networkLocation;
						AdLog.log((new StringBuilder("get location from network:"))
								.append(networkLocation.getLatitude()).append(",")
								.append(networkLocation.getLongitude()).toString());
					}

				}
			}
		  
		  return lastLocation;
	  }
	  
	  /**
	   * Returns the properties from the cache file, or an empty Properties when the file is
	   * missing or cannot be read.
	   */
	  public static Properties loadProperties(Context context){
		  FileInputStream fis = null;
		  Properties p = new Properties();
		  
			try {
				File filesDir =  context.getFilesDir();
				File cacheFile = new File(filesDir, AdConstants.AD_CACHE_FILE);
				boolean exists = cacheFile.exists();

				if (exists) {
					fis = new FileInputStream(cacheFile);
					if (fis != null) {
						p.load(fis);
						IoUtils.closeQuietly(fis);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			return p;
	  }
	  
}
