package com.jalrator.shootbubble.ads;

import com.jalrator.shootbubble.R;

/**
 * The ad settings: plain defaults here, overridden at run time by the online
 * parameters (ApplicationListener.overrideConfigParams) and the house-ad config.
 */
public class AdConstants {
	// ad unit ids and the InMobi key come from the online parameter ad_pubids
	public static String PUB_ADMOB_BANNER_ID = "";
	public static String PUB_ADMOB_INTERSTITIAL_ID = "";
	public static String PUB_INMOBI_APP_ID = "";

	// ad_config
	public static int AD_SUCCESS_COUNT_CONFIG = 2; // success_count
	/**
	 * These are not final, because the run-time overrides assign them. As final constants their
	 * defaults would be inlined and fixed.
	 */
	public static int AD_PAUSE_COUNT_CONFIG = 3; // pause_count
	public static int AD_FAIL_COUNT_CONFIG = 2; // fail_count
	public static boolean AD_QUIT_CONFIG = false; // quit
	/**
	 * In seconds: 4 * 3600 = 14400, four hours.
	 */
	public static int AD_MSG_INTERVAL_CONFIG = 4 * 3600; // msg_interval
	public static int AD_MSG_DELAY_CONFIG = 600; // msg_delay
	public static int AD_ADB_DELAY_CONFIG = 0; // adb_delay, seconds after install before banners; 0 none, <0 always
	/**
	 * In seconds: 24 * 3600 = 86400, one day.
	 */
	public static int AD_LAUNCH_INTERVAL_CONFIG = 24 * 3600; // launch_interval

	// ad_opt
	public static String[] AD_OPT_KEYWORDS_CONFIG = null; // ad_keys
	public static String AD_OPT_LOCATION_CONFIG = ""; // location
	public static int AD_OPT_ADMOB_CONFIG = 1; // admob
	public static int AD_OPT_INMOBI_CONFIG = 1; // inmobi
	public static boolean AD_OPT_RATE_CONFIG = true; // rate
	public static boolean AD_OPT_ADS_CONFIG = true; // ads
	/**
	 * An alpha value: 1.0 is fully opaque.
	 */
	public static float AD_OPT_ADS_ALPHA = 1.0f; // ad_alpha

	// sdk_config
	public static boolean FEATURE_DEBUG_CONFIG = false; // debug
	public static boolean FEATURE_TP_ENABLE_CONFIG = true; // tp_enable, the promo gallery
	public static boolean FEATURE_PUSH_ENABLE_CONFIG = true; // adp_enable
	public static boolean FEATURE_BANNER_ENABLE_CONFIG = true; // adb_enable
	public static boolean FEATURE_AD_OPT_CONFIG = true; // ad_opt
	public static int FEATURE_IAD_STYLE_CONFIG = 0; // iad_style, the interstitial style
	public static int FEATURE_QAD_STYLE_CONFIG = 0; // qad_style, the quit dialog style
	public static int FEATURE_FAD_STYLE_CONFIG = 0; // fad_style, the fill ad style

	/** The count of app starts, at least 1. */
	public static int APP_START_COUNT = 1;

	/** Google Play services answered available. */
	public static boolean SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS = false;
	/** Portrait images for the interstitials. */
	public static boolean AD_PORTRAIT_IMAGES = true;
	public static boolean targetingEnabled = false;
	public static boolean locationEnabled = false;

	// house-ad config (ds): its url, its images and apps folders
	public static String AD_DS = "";
	public static String AD_IMAGES_DIR = "";
	public static String AD_APPS_DIR = "";
	public static String AD_DATA_FILE = "ad_data.json";
	public static String AD_CACHE_FILE = "ad_cache.properties";
	public static String featuredTitle = "Featured Games";

	public static String appVersion = "";
	public static String sdkVersion = "1.0";
	public static String channelName = "Jalrator";
	/**
	 * Sunday first, at index 0; seven entries, one per weekday.
	 */
	public static String[] weekdayNames = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	/**
	 * Drawable resource ids; one entry by default.
	 */
	public static int[] adIcons = { R.drawable.adcommon_full_b };
}
