package com.jalrator.shootbubble.ads;

import com.jalrator.shootbubble.R;

/**
 * The ad settings: plain defaults here, overridden at run time by the online
 * parameters (ApplicationListener.overrideConfigParams) and the house-ad config.
 */
public class AdConstants {
	// ad unit ids and the InMobi key come from the online parameter ad_pubids
	public static String bannerAdUnitId = "";
	public static String interstitialAdUnitId = "";
	public static String apiKey = "";

	// ad_config
	public static int batchSize = 2; // success_count
	public static int maxAds = 3; // pause_count
	public static int columns = 2; // fail_count
	public static boolean onlineOnly = false; // quit
	public static int cacheExpirySeconds = 4 * 3600; // msg_interval
	public static int lastFlag = 600; // msg_delay
	public static int defaultIndex = 0; // adb_delay, seconds after install before banners; 0 none, <0 always
	public static int updateIntervalSeconds = 24 * 3600; // launch_interval

	// ad_opt
	public static String[] labels = null; // ad_keys
	public static String flagY = ""; // location
	public static int displayMode = 1; // admob
	public static int modeA = 1; // inmobi
	public static boolean enabledB = true; // rate
	public static boolean enabledC = true; // ads
	public static float densityScale = 1.0f; // ad_alpha

	// sdk_config
	public static boolean flagE = false; // debug
	public static boolean flagF = true; // tp_enable, the promo gallery
	public static boolean flagG = true; // adp_enable
	public static boolean flagH = true; // adb_enable
	public static boolean enabledI = true; // ad_opt
	public static int counterJ = 0; // iad_style, the interstitial style
	public static int counterK = 0; // qad_style, the quit dialog style
	public static int counterL = 0; // fad_style, the fill ad style

	/** The count of app starts, at least 1. */
	public static int counterM = 1;

	/** Google Play services answered available. */
	public static boolean testMode = false;
	/** Portrait images for the interstitials. */
	public static boolean enabledU = true;
	public static boolean targetingEnabled = false;
	public static boolean locationEnabled = false;

	// house-ad config (ds): its url, its images and apps folders
	public static String pendingUrl = "";
	public static String pendingBody = "";
	public static String pendingLabel = "";
	public static String dataDirName = "ad_data.json";
	public static String cacheDirName = "ad_cache.properties";
	public static String featuredTitle = "Featured Games";

	public static String appVersion = "";
	public static String sdkVersion = "1.0";
	public static String channelName = "Jalrator";
	public static String[] weekdayNames = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	public static int[] adIcons = { R.drawable.adcommon_full_b };
}
