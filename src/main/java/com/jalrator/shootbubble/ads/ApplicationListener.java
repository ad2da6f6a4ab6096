/*
 * Application subclass that holds the ad state for the whole process and drives the ad flow. On
 * startup it reads remote configuration parameters and the cached app catalogue, and stores the
 * parsed values in static AdConstants fields that the rest of the ad code reads. It queues image
 * and config downloads on a shared MessageAdScheduler and keeps the promoted apps in lists guarded
 * by their own monitors. Screens register here to receive config updates. They then ask it to pick
 * an ad image for a not-yet-installed app, to build analytics parameters, or to open a store or
 * download page.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrator.shootbubble.adc.core.AdTask;
import com.jalrator.shootbubble.adc.core.FunctionService;
import com.jalrator.shootbubble.adc.core.MessageAdManager;
import com.jalrator.shootbubble.adc.core.MessageAdScheduler;
import com.jalrator.shootbubble.adc.data.AdConfigParser;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.AdState;
import com.jalrator.shootbubble.adc.util.BitmapCache;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.adc.util.IoUtils;
import com.jalrator.shootbubble.adc.util.JsonCallback;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class ApplicationListener extends Application {

	/**
	 * Package name of the Google Play Store app; used to detect whether the store is present and
	 * to force store intents into it.
	 */
	public static String MARKET_PACKAGE = "com.android.vending";
	public AppSettings appSettings;
	/**
	 * Snapshot of Play-services availability taken in onCreate before the remote config is
	 * applied, so the "gps" stat still reports it even after an admob setting of zero or less
	 * clears the AdConstants flag.
	 */
	private boolean googleServicesReady = false;
	/**
	 * Promoted apps from the parsed config, never reassigned and used as its own lock; setAppList
	 * clears and refills this same instance.
	 */
	private List appList = new ArrayList();
	private List promoList = new ArrayList();
	/**
	 * Package-name index over appList, guarded by the appList monitor and also holding
	 * placeholders made by getAppByPackage; setAppList empties it whenever the list is replaced.
	 */
	private Map appsByPackage = new HashMap();
	/**
	 * Round-robin cursor shared by all three image selectors, so successive fallback picks from
	 * any of them walk appList in turn.
	 */
	private static int loopIndex = 0;
	private MessageAdScheduler messageScheduler;
	private MessageAdManager messageManager;
	public Properties cacheProperties = new Properties();
	public StartCounter startCounter;
	
	/**
	 * Registered screens keyed by their simple class name, so at most one instance per activity
	 * class is held at a time.
	 */
	private Map activeActivities = new Hashtable();
	
	/**
	 * Runs when fresh remote config arrives: re-applies all tunables, may queue a new data file
	 * download, rebases the image and app directories, then passes the JSON to every registered
	 * screen that implements JsonCallback.
	 */
	void handleOnlineConfig(JSONObject jsonObject) {
		// Runs before the directory rebasing below, so images it preloads are resolved against the
		// directories set by the previous config.
		overrideConfigParams();
		String ds = MobclickAgent.getConfigParams(this, "ds");
    	String dv = MobclickAgent.getConfigParams(this, "dv");
    	if(ds != null && ds.startsWith("http://")) {
    		AdConstants.AD_DS = ds;
    		// A blank version or "0" means no data file is published, so the download check is
    		// skipped; the directory rebasing below still runs.
    		if(dv != null && dv.trim().length() > 0 && !dv.trim().equals("0")) {
    			String localDv = appSettings.getDv();
    			AdLog.log(new StringBuilder("cur:").append(dv).append(",local:").append(localDv).toString());
    			// Queues the data file only when its published version differs from the stored
    			// one, the URL ends in json or zip (either case), and ads are enabled.
    			if(!localDv.equals(dv) && (ds.endsWith("json") || ds.endsWith("zip") || ds.endsWith("JSON") || ds.endsWith("ZIP")) && AdConstants.AD_OPT_ADS_CONFIG) {
    				AdTask at = MessageAdScheduler.newStringMessage(ds, dv);
        			getMessageScheduler().enqueue(at);
    			}
    		}
    		int slash = ds.lastIndexOf('/');
    		if (slash > 0)
                ds = ds.substring(0, slash);
    
            slash = ds.lastIndexOf('/');
            if(slash > 0) {
                ds = ds.substring(0, slash);
            }
            
            AdConstants.AD_IMAGES_DIR = new StringBuilder(ds).append("/images").toString();
            AdConstants.AD_APPS_DIR = new StringBuilder(ds).append("/apps").toString();   
    	}
    	
		// Holds the map lock while calling back, so a screen registering or unregistering during
		// the callbacks waits until all have run.
		synchronized (activeActivities) {
			Set entries = activeActivities.entrySet();
			for (Iterator it = entries.iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry)it.next();
				Activity activity = (Activity)entry.getValue();
				AdLog.log(new StringBuilder().append(activity).append(" onlineConfigureChanged method call").toString());
				if (!(activity instanceof JsonCallback))
					continue;
				((JsonCallback)activity).onJsonResult(jsonObject);
			}
		}
	}
	
	/**
	 * Restores state from what was saved last time: the cached "ds" parameter sets the download
	 * base and directories, and the data file in app storage fills the app and promo lists; any
	 * failure is printed and leaves the lists as they were.
	 */
	private void loadOnlineConfigFile() {
		try {
			//load last time saved config
    		String ds = MobclickAgent.getConfigParams(this, "ds");
    		if(ds != null && ds.startsWith("http://")) {
    			AdConstants.AD_DS = ds;
    			int slash = ds.lastIndexOf('/');
    			if (slash > 0)
                    ds = ds.substring(0, slash);
    
                slash = ds.lastIndexOf('/');
                if(slash > 0) {
                    ds = ds.substring(0, slash);
                }
                
                AdConstants.AD_IMAGES_DIR = new StringBuilder(ds).append("/images").toString();
                AdConstants.AD_APPS_DIR = new StringBuilder(ds).append("/apps").toString();   
    		}
    		// The data file lives in the app's private files directory; it is written elsewhere,
    		// and if it is absent the lists keep their current contents.
    		File filesDir = getFilesDir();
    		File dataFile = new File(filesDir, AdConstants.AD_DATA_FILE);
    		if(dataFile.exists()) {
    			AdLog.log(new StringBuilder(AdConstants.AD_DATA_FILE).append(" file exists!").toString());
    			FileInputStream fis = new FileInputStream(dataFile);
    			if (fis != null) {
    				// The stream is fully read and closed before parsing, so a parse failure does
    				// not leave the file open.
    				AdConfigParser configParser = new AdConfigParser(IoUtils.readAllBytes(fis));
    				IoUtils.closeQuietly(fis);
    				configParser.parse();
    				setAppList(configParser.getAppList());
    			    setPromoList(configParser.getPromoList());
    			}
    		}
    		else {
    			AdLog.log(new StringBuilder(AdConstants.AD_DATA_FILE).append(" file not exists!").toString());
    		}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the "ad_config", "ad_pubids", "ad_opt" and "sdk_config" brace maps and copies each
	 * entry into its AdConstants field. Most calls pass the field's current value as the fallback
	 * argument, so missing keys tend to keep earlier values. It ends by queueing image preloads
	 * that depend on the styles set here.
	 */
	final void overrideConfigParams() {
		AdLog.logWithTag("Ads.Config", "******************overrideConfigParams******************");
		String adConfig = MobclickAgent.getConfigParams(this, "ad_config");
		Map adConfigMap = DeviceUtils.parseBraceMap(adConfig);
		// Each parse call gets the existing constant as its default, so calling this method again
		// with a partial config leaves the unnamed settings at their previous values.
		AdConstants.AD_SUCCESS_COUNT_CONFIG = DeviceUtils.parseIntOr((String) adConfigMap.get("success_count"), AdConstants.AD_SUCCESS_COUNT_CONFIG);
		AdConstants.AD_PAUSE_COUNT_CONFIG = DeviceUtils.parseIntOr((String) adConfigMap.get("pause_count"), AdConstants.AD_PAUSE_COUNT_CONFIG);
		AdConstants.AD_FAIL_COUNT_CONFIG = DeviceUtils.parseIntOr((String) adConfigMap.get("fail_count"), AdConstants.AD_FAIL_COUNT_CONFIG);
		AdConstants.AD_QUIT_CONFIG = DeviceUtils.parseBool((String) adConfigMap.get("quit"), AdConstants.AD_QUIT_CONFIG);
		AdConstants.AD_MSG_INTERVAL_CONFIG = DeviceUtils.parseIntOr((String) adConfigMap.get("msg_interval"), AdConstants.AD_MSG_INTERVAL_CONFIG);
		AdConstants.AD_MSG_DELAY_CONFIG = DeviceUtils.parseIntOr((String) adConfigMap.get("msg_delay"), AdConstants.AD_MSG_DELAY_CONFIG);
		AdConstants.AD_ADB_DELAY_CONFIG = DeviceUtils.parseIntOr((String) adConfigMap.get("adb_delay"), AdConstants.AD_ADB_DELAY_CONFIG);
		AdConstants.AD_LAUNCH_INTERVAL_CONFIG = DeviceUtils.parseIntOr((String) adConfigMap.get("launch_interval"), AdConstants.AD_LAUNCH_INTERVAL_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_SUCCESS_COUNT_CONFIG:" + AdConstants.AD_SUCCESS_COUNT_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_PAUSE_COUNT_CONFIG:" + AdConstants.AD_PAUSE_COUNT_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_FAIL_COUNT_CONFIG:" + AdConstants.AD_FAIL_COUNT_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_QUIT_CONFIG:" + AdConstants.AD_QUIT_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_MSG_INTERVAL_CONFIG:" + AdConstants.AD_MSG_INTERVAL_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_MSG_DELAY_CONFIG:" + AdConstants.AD_MSG_DELAY_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_ADB_DELAY_CONFIG:" + AdConstants.AD_ADB_DELAY_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_LAUNCH_INTERVAL_CONFIG:" + AdConstants.AD_LAUNCH_INTERVAL_CONFIG);
		
		String pubIds = MobclickAgent.getConfigParams(this, "ad_pubids");
		Map pubIdsMap = DeviceUtils.parseBraceMap(pubIds);
		AdConstants.PUB_ADMOB_BANNER_ID = DeviceUtils.stringOr((String) pubIdsMap.get("gadb"), AdConstants.PUB_ADMOB_BANNER_ID);
		AdConstants.PUB_ADMOB_INTERSTITIAL_ID = DeviceUtils.stringOr((String) pubIdsMap.get("gadi"), AdConstants.PUB_ADMOB_INTERSTITIAL_ID);
		AdConstants.PUB_INMOBI_APP_ID = DeviceUtils.stringOr((String) pubIdsMap.get("imid"), AdConstants.PUB_INMOBI_APP_ID);
		AdLog.logWithTag("Ads.Config", "Constants.PUB_ADMOB_BANNER_ID:" + AdConstants.PUB_ADMOB_BANNER_ID);
		AdLog.logWithTag("Ads.Config", "Constants.PUB_ADMOB_INERSTITIAL_ID:" + AdConstants.PUB_ADMOB_INTERSTITIAL_ID);
		AdLog.logWithTag("Ads.Config", "Constants.PUB_INMOBI_APP_ID:" + AdConstants.PUB_INMOBI_APP_ID);
		
		String adOpt = MobclickAgent.getConfigParams(this, "ad_opt");
		Map adOptMap = DeviceUtils.parseBraceMap(adOpt);
		// Unlike the neighbouring settings, the keyword list is given no fallback and is replaced
		// by whatever the split of "ad_keys" returns.
		AdConstants.AD_OPT_KEYWORDS_CONFIG = DeviceUtils.split((String) adOptMap.get("ad_keys"), ",", true);
		AdConstants.AD_OPT_LOCATION_CONFIG = DeviceUtils.stringOr((String) adOptMap.get("location"), AdConstants.AD_OPT_LOCATION_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_KEYWORDS_CONFIG:" + Arrays.toString(AdConstants.AD_OPT_KEYWORDS_CONFIG));
		AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_LOCATION_CONFIG:" + AdConstants.AD_OPT_LOCATION_CONFIG);
		AdConstants.AD_OPT_ADMOB_CONFIG = DeviceUtils.parseIntOr((String) adOptMap.get("admob"), AdConstants.AD_OPT_ADMOB_CONFIG);
		AdConstants.AD_OPT_INMOBI_CONFIG = DeviceUtils.parseIntOr((String) adOptMap.get("inmobi"), AdConstants.AD_OPT_INMOBI_CONFIG);
		// Zero or less for admob clears the Play-services flag; since only onCreate sets it true,
		// it stays cleared for the rest of the process even if a later config restores admob.
		if(AdConstants.AD_OPT_ADMOB_CONFIG <= 0) {
			AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS = false;
			AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_ADMOB_CONFIG value is " + AdConstants.AD_OPT_ADMOB_CONFIG + ",use inmobi ad platform");
		}
		AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_ADMOB_CONFIG:" + AdConstants.AD_OPT_ADMOB_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_INMOBI_CONFIG:" + AdConstants.AD_OPT_INMOBI_CONFIG);
		AdConstants.AD_OPT_RATE_CONFIG = DeviceUtils.parseBool((String) adOptMap.get("rate"), AdConstants.AD_OPT_RATE_CONFIG);
		AdConstants.AD_OPT_ADS_CONFIG = DeviceUtils.parseBool((String) adOptMap.get("ads"), AdConstants.AD_OPT_ADS_CONFIG);
		// The absolute value keeps the alpha non-negative, e.g. "-0.4" becomes 0.4.
		AdConstants.AD_OPT_ADS_ALPHA = Math.abs(DeviceUtils.parseFloatOr((String) adOptMap.get("ad_alpha"), AdConstants.AD_OPT_ADS_ALPHA));
		AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_RATE_CONFIG:" + AdConstants.AD_OPT_RATE_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_ADS_CONFIG:" + AdConstants.AD_OPT_ADS_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.AD_OPT_ADS_ALPHA:" + AdConstants.AD_OPT_ADS_ALPHA);
		String sdkConfig = MobclickAgent.getConfigParams(this, "sdk_config");
		Map sdkConfigMap = DeviceUtils.parseBraceMap(sdkConfig);
		AdConstants.FEATURE_DEBUG_CONFIG = DeviceUtils.parseBool((String) sdkConfigMap.get("debug"), AdConstants.FEATURE_DEBUG_CONFIG);
		AdConstants.FEATURE_TP_ENABLE_CONFIG = DeviceUtils.parseBool((String) sdkConfigMap.get("tp_enable"), AdConstants.FEATURE_TP_ENABLE_CONFIG);
		AdConstants.FEATURE_PUSH_ENABLE_CONFIG = DeviceUtils.parseBool((String) sdkConfigMap.get("adp_enable"), AdConstants.FEATURE_PUSH_ENABLE_CONFIG);
		AdConstants.FEATURE_BANNER_ENABLE_CONFIG = DeviceUtils.parseBool((String) sdkConfigMap.get("adb_enable"), AdConstants.FEATURE_BANNER_ENABLE_CONFIG);
		AdConstants.FEATURE_AD_OPT_CONFIG = DeviceUtils.parseBool((String) sdkConfigMap.get("ad_opt"), AdConstants.FEATURE_AD_OPT_CONFIG);
		// Modulo 3 and then abs keep the style in 0..2, e.g. 7 gives 1 and -4 gives abs(-1) = 1.
		AdConstants.FEATURE_IAD_STYLE_CONFIG = Math.abs(DeviceUtils.parseIntOr((String) sdkConfigMap.get("iad_style"), AdConstants.FEATURE_IAD_STYLE_CONFIG) % 3);
		AdConstants.FEATURE_QAD_STYLE_CONFIG = DeviceUtils.parseIntOr((String) sdkConfigMap.get("qad_style"), AdConstants.FEATURE_QAD_STYLE_CONFIG);
		AdConstants.FEATURE_FAD_STYLE_CONFIG = DeviceUtils.parseIntOr((String) sdkConfigMap.get("fad_style"), AdConstants.FEATURE_FAD_STYLE_CONFIG);
		
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_DEBUG_CONFIG:" + AdConstants.FEATURE_DEBUG_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_TP_ENABLE_CONFIG:" + AdConstants.FEATURE_TP_ENABLE_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_PUSH_ENABLE_CONFIG:" + AdConstants.FEATURE_PUSH_ENABLE_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_BANNER_ENABLE_CONFIG:" + AdConstants.FEATURE_BANNER_ENABLE_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_AD_OPT_CONFIG:" + AdConstants.FEATURE_AD_OPT_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_IAD_STYLE_CONFIG:" + AdConstants.FEATURE_IAD_STYLE_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_QAD_STYLE_CONFIG:" + AdConstants.FEATURE_QAD_STYLE_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.FEATURE_FAD_STYLE_CONFIG:" + AdConstants.FEATURE_FAD_STYLE_CONFIG);
		AdLog.logWithTag("Ads.Config", "Constants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS:" + AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS);
		AdLog.logWithTag("Ads.Config", "Constants.AD_DS:" + AdConstants.AD_DS);
		AdLog.logWithTag("Ads.Config", "Constants.AD_IMAGES_DIR:" + AdConstants.AD_IMAGES_DIR);
		AdLog.logWithTag("Ads.Config", "Constants.AD_APPS_DIR:" + AdConstants.AD_APPS_DIR);
		// The preloads read the styles and image directory set above, so they must stay after
		// those assignments.
		preloadInterstitialImages();
		preloadFillImages();
	}
	
	/**
	 * Warms the bitmap cache for the "ad_interstitial" images. Each name is mapped to a URL, and a
	 * download is queued only when the URL is not cached, the device is on Wi-Fi, ads are enabled
	 * and FunctionService does not ignore it.
	 */
	private void preloadInterstitialImages() {
		boolean adsEnabled = AdConstants.AD_OPT_ADS_CONFIG;
		int style = AdConstants.FEATURE_IAD_STYLE_CONFIG;
		// Style 2 alternates by launch count parity: an even APP_START_COUNT gives 0 (full-screen
		// variant) and an odd one gives 1.
		if(AdConstants.FEATURE_IAD_STYLE_CONFIG == 2) {
			style = (AdConstants.APP_START_COUNT % 2);
		}
		String config = MobclickAgent.getConfigParams(this, "ad_interstitial");
		Map configMap = DeviceUtils.parseBraceMap(config);
		String images = (String)configMap.get("img");
		String[] imageNames = DeviceUtils.split(images, ",", true);
		if (imageNames != null && imageNames.length > 0)
        {
			for(int k = 0; k < imageNames.length; k++) {
				String img = imageNames[k];
				String url = null;
				if(!TextUtils.isEmpty(img)) {
					if(!img.startsWith("http://")) {
						// A bare "_ic.png" name is swapped for its orientation and style variant,
						// e.g. "foo_ic.png" in portrait with style 0 becomes AD_IMAGES_DIR +
						// "/foo_fsport.png".
						if(img.indexOf("_ic.png") >= 0) {
							String fileName;
							if(AdConstants.AD_PORTRAIT_IMAGES) {
								if(style == 0) {
									fileName = img.replace("_ic.png", "_fsport.png");
								}
								else {
									fileName = img.replace("_ic.png", "_port.png");
								}
							}
							else {
								if(style == 0) {
									fileName = img.replace("_ic.png", "_fsland.png");
								}
								else {
									fileName = img.replace("_ic.png", "_land.png");
								}
							}							
							url = new StringBuilder(AdConstants.AD_IMAGES_DIR).append("/").append(fileName).toString();
						}
						else {
							// "lcl.png" in any letter case is left without a URL, so nothing is
							// downloaded for it.
							if(!img.equalsIgnoreCase("lcl.png")) {
								url = new StringBuilder(AdConstants.AD_IMAGES_DIR).append("/").append(img).toString();
							}
						}
					} 
					else {
						url = img;
					}
				}				
				// Only plain http URLs are preloaded; https or relative results are skipped.
				if (!TextUtils.isEmpty(url) && url.startsWith("http://"))
                {
					Bitmap bitmap = BitmapCache.getBitmap(BitmapCache.md5Hex(url));
					if(bitmap == null) {
                        if(DeviceUtils.isWifiConnected(this))
                        {
                            // Skips to the next image without queueing when ads are off or
                            // FunctionService rejects the URL.
                            if(!adsEnabled || !FunctionService.isNotIgnored(url))
                                continue;
                            AdTask adTask = MessageAdScheduler.newMessage(url);
                            getMessageScheduler().enqueue(adTask);
                        }
                    }
                }
			}
        }
	}
	
	/**
	 * Same preload walk as the interstitial one, but for the "ad_fill" images, with the style
	 * taken from the fill setting.
	 */
	private void preloadFillImages() {
		boolean adsEnabled = AdConstants.AD_OPT_ADS_CONFIG;
		// Java keeps the sign in %, so -3 gives -1; only an exact 0 selects the "_fs" full-screen
		// variant, and any other result selects the plain one.
		int style = (AdConstants.FEATURE_FAD_STYLE_CONFIG % 2);
		String config = MobclickAgent.getConfigParams(this, "ad_fill");
		Map configMap = DeviceUtils.parseBraceMap(config);
		String images = (String)configMap.get("img");
		String[] imageNames = DeviceUtils.split(images, ",", true);
		if (imageNames != null && imageNames.length > 0)
        {
			for(int k = 0; k < imageNames.length; k++) {
				String img = imageNames[k];
				String url = null;
				if(!TextUtils.isEmpty(img)) {
					if(!img.startsWith("http://")) {
						if(img.indexOf("_ic.png") >= 0) {
							String fileName;
							if(AdConstants.AD_PORTRAIT_IMAGES) {
								if(style == 0) {
									fileName = img.replace("_ic.png", "_fsport.png");
								}
								else {
									fileName = img.replace("_ic.png", "_port.png");
								}
							}
							else {
								if(style == 0) {
									fileName = img.replace("_ic.png", "_fsland.png");
								}
								else {
									fileName = img.replace("_ic.png", "_land.png");
								}
							}							
							url = new StringBuilder(AdConstants.AD_IMAGES_DIR).append("/").append(fileName).toString();
						}
						else {
							if(!img.equalsIgnoreCase("lcl.png")) {
								url = new StringBuilder(AdConstants.AD_IMAGES_DIR).append("/").append(img).toString();
							}
						}
					} 
					else {
						url = img;
					}
				}				
				if (!TextUtils.isEmpty(url) && url.startsWith("http://"))
                {
					Bitmap bitmap = BitmapCache.getBitmap(BitmapCache.md5Hex(url));
					if(bitmap == null) {
                        if(DeviceUtils.isWifiConnected(this))
                        {
                            if(!adsEnabled || !FunctionService.isNotIgnored(url))
                                continue;
                            AdTask adTask = MessageAdScheduler.newMessage(url);
                            getMessageScheduler().enqueue(adTask);
                        }
                    }
                }
			}
        }
	}
	
	/**
	 * Asks the user whether to download the app at the given URL; it returns null when building or
	 * showing the dialog throws.
	 */
	protected AlertDialog showDownloadDialog(Activity activity, String url)
    {
        AlertDialog alertDialog = null;
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Want to download a FREE app?");
            IgnoreClickListener ignoreListener = new IgnoreClickListener(this);
            // The positive button carries the decline text and the ignore handler, while the
            // negative button carries the accept text and opens the URL.
            builder.setPositiveButton("No,thanks!", ignoreListener);
            UrlOpenClickListener openListener = new UrlOpenClickListener(this, url, activity);
            builder.setNegativeButton("Yes,sure!", openListener);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.create();
            alertDialog = builder.show();
        }
        catch (Exception ex) { }
        return alertDialog;
    }
	
	public AppAd getAppByPackage(String packageName, boolean create) {
		AppAd appAd = null;
		synchronized (appList) {
			appAd = (AppAd)appsByPackage.get(packageName);
			if(appAd == null) {
				if(appList != null && appList.size() > 0) {
					for (Iterator localIterator = appList.iterator(); localIterator.hasNext();) {
						AppAd loopAppAd = (AppAd)localIterator.next();
						if (!loopAppAd.packageName.equals(packageName))
							continue;
						appAd = loopAppAd;
						appsByPackage.put(packageName, loopAppAd);
						break;
					}
				}
			}
		}
		// The placeholder is only cached in appsByPackage, not added to appList, so the fallback
		// paths never pick it, and the next setAppList drops it.
		if (appAd == null && create) {
			appAd = new AppAd();
			appAd.packageName = packageName;
			appAd.iconUrl = null;
			appAd.description = "Classic free game,play it now!";
			appAd.adImageUrl = null;
			appAd.name = packageName;
			appAd.downloadLink = null;
			appAd.version = 100;
			appAd.url = new StringBuilder("market://details?id=")
					.append(packageName).toString();
			appAd.category = "Casual";
			appsByPackage.put(packageName, appAd);
		}
		return appAd;
	}
	
	/**
	 * Builds the string parameter map sent with an analytics event: app version, SDK version,
	 * Play-services snapshot, store status, weekday and hour, plus the package and action when
	 * given.
	 */
	public HashMap buildStats(String action, AppAd appAd) {
		HashMap params = new HashMap();
		PackageInfo pInfo = getPackageInfo(getPackageName());
		String version = pInfo != null ? pInfo.versionName : "unknown";
		params.put("version", version);
		params.put("sdk", AdConstants.sdkVersion);
		params.put("gps", new StringBuilder().append(googleServicesReady)
				.toString());
		String googleStatus = AppSettings.getGpStatus();
		params.put("google", googleStatus);
		Calendar cl = Calendar.getInstance();
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting one gives index 0..6 into weekdayNames.
		int dayOfWeek = cl.get(Calendar.DAY_OF_WEEK) - 1;
		params.put("day", AdConstants.weekdayNames[dayOfWeek]);
		params.put("hour", String.valueOf(cl.get(Calendar.HOUR_OF_DAY)));
		// The package key is omitted when there is no ad, and set to "unknown" when the ad has no
		// package.
		if (appAd != null) {
			String packageName = appAd.packageName;
			if (packageName == null)
				packageName = "unknown";
			params.put("pname", packageName);
		}
		if (!TextUtils.isEmpty(action)) {
			params.put("action", action);
		}
		return params;
	}
	
	/**
	 * Returns the live list, not a copy; the lock only guards reading the field, and setAppList
	 * later clears and refills this same list.
	 */
	public List getAppList() {
		List retList;
		synchronized (appList) {
			retList = appList;
		}
		return retList;
	}
	
	/**
	 * Picks a full-screen image for the current orientation. It first rotates through the config
	 * packages that pass filterPackages and uses a cached bitmap for the chosen one. Failing that,
	 * it can fall back to a built-in icon in portrait, or, when defaultFlag is set, to the next
	 * appList entry. The result holds "pname" and "img", or is empty.
	 */
	public Map selectFullScreenImage(Activity activity, Map map,
			int index, boolean defaultFlag) {
		Map result = new HashMap();
		boolean found = false;
		String imgUrl = null;
		boolean adsEnabled = AdConstants.AD_OPT_ADS_CONFIG;
		// The map keeps config order and holds each package's position in the "pname" list, which
		// is also its position in the "img" list.
		Map avaliableApkNames = filterPackages(map);
		if (avaliableApkNames != null && avaliableApkNames.size() > 0) {
			// Rotates through the eligible packages, e.g. eligible {a:0, c:2} with index 5 gives
			// which 1, so c is chosen with image slot 2.
			int which = index % avaliableApkNames.size();
			Iterator it = avaliableApkNames.entrySet().iterator();
			int count = 0;
			String pname = null;
			int imageIndex = 0;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (count == which) {
					pname = (String) entry.getKey();
					Integer val = (Integer) entry.getValue();
					imageIndex = val.intValue();
					AdLog.logWithTag("Ads.FullScreen", "which index is " + which
							+ ",pname is " + pname + ",img is "
							+ imageIndex);
					break;
				}
				count++;
			}
			String temp = null;
			// The image comes from the package's original slot, so "pname" and "img" must list
			// their entries in the same order.
			String _img = (String) map.get("img");
			String strArray[] = DeviceUtils.split(_img, ",", true);
			if (strArray != null && strArray.length > imageIndex) {
				temp = strArray[imageIndex];
			}
			String folder = null;
			if (!TextUtils.isEmpty(temp)) {
				if (!temp.startsWith("http://")) {
					int j = temp.indexOf("_ic.png");
					if (j >= 0) {
						folder = temp;
						String fileName = null;
						// Full-screen variants follow the activity's current orientation:
						// "_fsport" in portrait and "_fsland" in landscape.
						if (DeviceUtils.isPortrait(activity)) {
							fileName = temp.replace("_ic.png", "_fsport.png");
						} else {
							fileName = temp
									.replace("_ic.png", "_fsland.png");
						}
						folder = AdConstants.AD_IMAGES_DIR;
						temp = new StringBuilder(folder).append("/")
								.append(fileName).toString();
						folder = temp;
					} else if (temp.equalsIgnoreCase("lcl.png")) {
						adsEnabled = false;
					} else {
						folder = temp;
						String fileName = null;
						fileName = temp;
						folder = AdConstants.AD_IMAGES_DIR;
						temp = new StringBuilder(folder).append("/")
								.append(fileName).toString();
						folder = temp;
					}
				} else {
					folder = temp;
				}
			}

			// A cached bitmap keyed by the URL's MD5 makes this a hit; otherwise the image is
			// queued for download and this call falls through to the fallbacks.
			if (!TextUtils.isEmpty(folder) && folder.startsWith("http://")) {
				String md5Url = BitmapCache.md5Hex(folder);
				Bitmap bitmap = BitmapCache.getBitmap(md5Url);
				if (bitmap == null) {
					if (adsEnabled && FunctionService.isNotIgnored(folder)) {
						AdTask adTask = MessageAdScheduler
								.newMessage(folder);
						getMessageScheduler().enqueue(adTask);
					}
				} else {
					imgUrl = folder;
					found = true;
				}
			}
			// In portrait a missing download falls back to a built-in icon picked by the same
			// index; landscape has no such fallback.
			if (!found) {
				if (DeviceUtils.isPortrait(activity)) {
					imgUrl = AdConstants.adIcons[index
							% AdConstants.adIcons.length]
							+ "";
					found = true;
				}
			}
			if (found) {
				// A negative index matches no entry, leaving pname null, so even an icon hit is
				// discarded here.
				if (pname != null && imgUrl != null) {
					result.put("pname", pname);
					result.put("img", imgUrl);
				} else {
					found = false;
				}
			}
		}
		if (!found) {
			if (defaultFlag) {
				AppAd ad = null;
				if (appList != null && appList.size() > 0) {
					// Takes the next appList entry and advances the shared cursor modulo the size,
					// e.g. with 3 apps the picks go 0, 1, 2, 0.
					if (loopIndex < appList.size()) {
						ad = (AppAd) appList.get(loopIndex
								% appList.size());
						loopIndex = (loopIndex + 1) % appList.size();
					}
				}
				if (ad != null) {
					if (!isInstalled(ad.packageName)) {
						String img = ad.iconUrl;
						String pname = ad.packageName;
						String temp = null;
						if (DeviceUtils.isPortrait(activity)) {
							// An ad without an icon becomes "lcl.png", which fails the http check,
							// so only the portrait icon fallback can still succeed.
							if (img != null) {
								temp = img.replace("_ic.png", "_fsport.png");
							} else {
								temp = "lcl.png";
							}
						} else {
							if (img != null) {
								temp = img.replace("_ic.png", "_fsland.png");
							} else {
								temp = "lcl.png";
							}
						}
						if (!TextUtils.isEmpty(temp)
								&& temp.startsWith("http://")) {
							String md5Url = BitmapCache.md5Hex(temp);
							Bitmap bitmap = BitmapCache.getBitmap(md5Url);
							if (bitmap == null) {
								if (adsEnabled
										&& FunctionService
												.isNotIgnored(temp)) {
									AdTask adTask = MessageAdScheduler
											.newMessage(temp);
									getMessageScheduler().enqueue(adTask);
								}
							} else {
								found = true;
							}
						}
						if (!found) {
							if (DeviceUtils.isPortrait(activity)) {
								temp = AdConstants.adIcons[index
										% AdConstants.adIcons.length]
										+ "";
								found = true;
							}
						}
						if (found) {
							if (pname != null && temp != null) {
								result.put("pname", pname);
								result.put("img", temp);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns, in config order, each package from "pname" that is not installed, has none of its
	 * "filterN" packages installed, and is within its display limits, mapped to its 0-based
	 * position in the list.
	 */
	public Map filterPackages(Map map) {
		Properties props = DeviceUtils.loadProperties(this);
		String _pname = (String) map.get("pname");
		String[] pnameArr = DeviceUtils.split(_pname, ",", true);
		AdLog.logWithTag("Ads.FullScreen", "current app cache values:" + props);
		Map result = new LinkedHashMap();
		if (pnameArr != null && pnameArr.length > 0) {
			for (int i = 0; i < pnameArr.length; i++) {
				String pname = pnameArr[i];
				if (TextUtils.isEmpty(pname)) {
					continue;
				}
				boolean isValid = false;
				if (!isInstalled(pname)) {
					isValid = true;
					// Exclusion lists are 1-based, so the package at position 0 uses "filter1",
					// e.g. "filter1" = "x,y" drops it when x or y is installed.
					String key = "filter" + (i + 1);
					String filterPnames = (String) map.get(key);
					if (!TextUtils.isEmpty(filterPnames)) {
						String arr[] = DeviceUtils.split(filterPnames,
								",", true);
						for (int j = 0; j < arr.length; j++) {
							String depPname = arr[j];
							if (!TextUtils.isEmpty(depPname)) {
								if (isInstalled(depPname)) {
									isValid = false;
									break;
								}
							}
						}
					}
					if (isValid) {
						int ex_count = 0;
						int nle_count = 0;
						int su_count = 0;
						// The limits are shared by every package in this map; the defaults are 0
						// shows, 5 declines and 12 total.
						ex_count = DeviceUtils.parseIntOr(
								(String) map.get("execount"), 0);
						nle_count = DeviceUtils.parseIntOr(
								(String) map.get("nocount"), 5);
						su_count = DeviceUtils.parseIntOr(
								(String) map.get("sumcount"), 12);
						// a positive execount limits by the cached counters, zero disables the app, a negative one skips the limits
						if (ex_count > 0) {
							// The cached value per package is "yes,no,other" counts, and missing
							// parts count as 0, e.g. "1,2" gives 1, 2 and 0.
							String value = props.getProperty(pname);
							String par[] = DeviceUtils.split(value, ",",
									true);
							int y_count = 0;
							int n_count = 0;
							int e_count = 0;
							if (par != null && par.length > 0) {
								y_count = DeviceUtils.parseIntOr(par[0], 0);
							}
							if (par != null && par.length > 1) {
								n_count = DeviceUtils.parseIntOr(par[1], 0);
							}
							if (par != null && par.length > 2) {
								e_count = DeviceUtils.parseIntOr(par[2], 0);
							}
							// Worked case: with execount 3 and counts "1,2,4", yes 1 < 3 and no 2
							// < 5 pass, but a total of 7 < 12 is also needed, which holds, so the
							// package stays.
							int newEC = y_count + n_count + e_count;
							if (y_count >= ex_count) {
								AdLog.logWithTag("Ads.FullScreen", "yesCount:"
										+ y_count + ">=" + ex_count + "");
								isValid = false;
							} else if (n_count >= nle_count) {
								AdLog.logWithTag("Ads.FullScreen", "noCount:"
										+ n_count + ">=" + nle_count + "");
								isValid = false;
							} else if (newEC >= su_count) {
								AdLog.logWithTag("Ads.FullScreen", "total:"
										+ newEC + ">=" + su_count + "");
								isValid = false;
							}
						} else if (ex_count >= 0) {
							isValid = false;
						}
					}
				}

				// Empty names are skipped but still use up their position, so the value stored
				// always matches the slot in the original list.
				if (isValid) {
					result.put(pname, i);
				}
			}
		}
		AdLog.logWithTag("Ads.FullScreen",
				"filterPackageNames execute return value " + result);
		return result;
	}
	
	/**
	 * Registers a screen for config callbacks; a second instance of the same class is ignored
	 * while the first stays registered.
	 */
	public void registerActivity(Activity activity) {
		synchronized (activeActivities) {
			String activityName = activity.getClass().getSimpleName();
			if (!activeActivities.containsKey(activityName))
				activeActivities.put(activityName, activity);
			return;
		}
	}
	
	/**
	 * Sends the user to an app: to the Play Store, or to the web store page, for store apps, and
	 * to the download link for apps flagged as downloads. Any exception is swallowed, and then
	 * nothing opens.
	 */
	public void openAppPage(Activity activity, AppAd appAd) {
		try {
			if (appAd != null && appAd.url != null) {
				if (!appAd.download) {
					boolean isFire = false;
					String gpStatus = AppSettings.getGpStatus();
					// Only when some installed app came from the Play Store is a market URL sent
					// straight to the store app.
					if (AdState.isActive(gpStatus)) {
						if (appAd.url.startsWith("market://details?id=")
								|| appAd.url.startsWith("market://search?q=")) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(appAd.url));
							intent.setComponent(getPackageManager()
									.getLaunchIntentForPackage(MARKET_PACKAGE)
									.getComponent());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							isFire = true;
						}
					}
					// The web fallback is built from the package name, not from appAd.url, so a
					// search URL lands on the details page.
					if (!isFire) {
						String str = new StringBuilder(
								"https://play.google.com/store/apps/details?id=")
								.append(appAd.packageName).toString();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(str));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				} else {
					// Download links must be plain http; in a China locale the link opens
					// directly, elsewhere the user is asked first.
					if (!TextUtils.isEmpty(appAd.downloadLink)
							&& appAd.downloadLink.startsWith("http://")) {
						if (AppSettings.isChinaLocale()) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(appAd.downloadLink));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						} else {
							showDownloadDialog(activity, appAd.downloadLink);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Replaces the catalogue in place and rebuilds the package index, leaving out this app's own
	 * package so it never advertises itself.
	 */
	public void setAppList(List list) {
		String pname = getPackageName();
		synchronized (appList) {
			appList.clear();
			appsByPackage.clear();
			for (Iterator localIterator = list.iterator(); localIterator
					.hasNext();) {
				AppAd appAd = (AppAd) localIterator.next();
				if (pname.equals(appAd.packageName))
					continue;
				appList.add(appAd);
				appsByPackage.put(appAd.packageName, appAd);
			}
		}
	}
	
	/**
	 * A package counts as installed exactly when the package manager returns info for it; a
	 * NameNotFoundException gives null.
	 */
	public boolean isInstalled(String pname) {
		return getPackageInfo(pname) != null;
	}
	
	public PackageInfo getPackageInfo(String pname) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(pname, 0);
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return packageInfo;
	}
	
	/**
	 * Returns the live promo list, the same instance that setPromoList clears and refills.
	 */
	public List getPromoList() {
		List retList;
		synchronized (promoList) {
			retList = promoList;
		}
		return retList;
	}
	
	/**
	 * Portrait variant of the full-screen selector: the same rotation and fallbacks, always with
	 * "_port" images and with no built-in icon fallback.
	 */
	public Map selectPortraitImage(Activity activity, Map map, int index,
			boolean defaultFlag) {
		Map result = new HashMap();
		boolean found = false;
		boolean adsEnabled = AdConstants.AD_OPT_ADS_CONFIG;
		Map avaliableApkNames = filterPackages(map);
		if (avaliableApkNames != null && avaliableApkNames.size() > 0) {
			int which = index % avaliableApkNames.size();
			Iterator it = avaliableApkNames.entrySet().iterator();
			int count = 0;
			String pname = null;
			int imageIndex = 0;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (count == which) {
					pname = (String) entry.getKey();
					Integer val = (Integer) entry.getValue();
					imageIndex = val.intValue();
					AdLog.logWithTag("Ads.FullScreen", "which index is " + which
							+ ",pname is " + pname + ",img is "
							+ imageIndex);
					break;
				}
				count++;
			}
			String temp = null;
			String _img = (String) map.get("img");
			String strArray[] = DeviceUtils.split(_img, ",", true);
			if (strArray != null && strArray.length > imageIndex) {
				temp = strArray[imageIndex];
			}
			String folder = null;
			if (!TextUtils.isEmpty(temp)) {
				if (!temp.startsWith("http://")) {
					int j = temp.indexOf("_ic.png");
					if (j >= 0) {
						folder = temp;
						String fileName = null;
						// Uses "_port" whatever the actual orientation, unlike the full-screen
						// selector, which checks the activity.
						fileName = temp.replace("_ic.png", "_port.png");
						folder = AdConstants.AD_IMAGES_DIR;
						temp = new StringBuilder(folder).append("/")
								.append(fileName).toString();
						folder = temp;
					} else {
						folder = temp;
						String fileName = null;
						fileName = temp;
						folder = AdConstants.AD_IMAGES_DIR;
						temp = new StringBuilder(folder).append("/")
								.append(fileName).toString();
						folder = temp;
					}
				} else {
					folder = temp;
				}
			}

			if (!TextUtils.isEmpty(folder) && folder.startsWith("http://")) {
				String md5Url = BitmapCache.md5Hex(folder);
				Bitmap bitmap = BitmapCache.getBitmap(md5Url);
				if (bitmap == null) {
					if (adsEnabled && FunctionService.isNotIgnored(folder)) {
						AdTask adTask = MessageAdScheduler
								.newMessage(folder);
						getMessageScheduler().enqueue(adTask);
					}
				} else {
					found = true;
				}
			}
			if (found) {
				if (pname != null && folder != null) {
					result.put("pname", pname);
					result.put("img", folder);
				} else {
					found = false;
				}
			}
		}
		if (!found) {
			if (defaultFlag) {
				AppAd ad = null;
				if (appList != null && appList.size() > 0) {
					if (loopIndex < appList.size()) {
						ad = (AppAd) appList.get(loopIndex
								% appList.size());
						loopIndex = (loopIndex + 1) % appList.size();
					}
				}
				if (ad != null) {
					if (!isInstalled(ad.packageName)) {
						String img = ad.iconUrl;
						String pname = ad.packageName;
						String temp = null;
						int j = 0;
						if (img != null) {
							j = img.lastIndexOf("_ic.png");
						}
						// Requires "_ic.png" after the first character; otherwise the icon URL is
						// used unchanged, and a null icon yields no image.
						if (j > 0) {
							temp = img.replace("_ic.png", "_port.png");
						} else {
							temp = img;
						}
						String folder = null;
						folder = temp;
						if (!TextUtils.isEmpty(folder)
								&& folder.startsWith("http://")) {
							String md5Url = BitmapCache.md5Hex(folder);
							Bitmap bitmap = BitmapCache.getBitmap(md5Url);
							if (bitmap == null) {
								if (adsEnabled
										&& FunctionService
												.isNotIgnored(folder)) {
									AdTask adTask = MessageAdScheduler
											.newMessage(folder);
									getMessageScheduler().enqueue(adTask);
								}
							} else {
								found = true;
							}
						}
						if (found) {
							if (pname != null && temp != null) {
								result.put("pname", pname);
								result.put("img", temp);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Landscape counterpart of selectPortraitImage, identical except that it substitutes "_land"
	 * images.
	 */
	public Map selectLandscapeImage(Activity activity, Map map,
			int index, boolean defaultFlag) {
		Map result = new HashMap();
		boolean found = false;
		boolean adsEnabled = AdConstants.AD_OPT_ADS_CONFIG;
		Map avaliableApkNames = filterPackages(map);
		if (avaliableApkNames != null && avaliableApkNames.size() > 0) {
			int which = index % avaliableApkNames.size();
			Iterator it = avaliableApkNames.entrySet().iterator();
			int count = 0;
			String pname = null;
			int imageIndex = 0;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (count == which) {
					pname = (String) entry.getKey();
					Integer val = (Integer) entry.getValue();
					imageIndex = val.intValue();
					AdLog.logWithTag("Ads.FullScreen", "which index is " + which
							+ ",pname is " + pname + ",img is "
							+ imageIndex);
					break;
				}
				count++;
			}
			String temp = null;
			String _img = (String) map.get("img");
			String strArray[] = DeviceUtils.split(_img, ",", true);
			if (strArray != null && strArray.length > imageIndex) {
				temp = strArray[imageIndex];
			}
			String folder = null;
			if (!TextUtils.isEmpty(temp)) {
				if (!temp.startsWith("http://")) {
					int j = temp.indexOf("_ic.png");
					if (j >= 0) {
						folder = temp;
						String fileName = null;
						fileName = temp.replace("_ic.png", "_land.png");
						folder = AdConstants.AD_IMAGES_DIR;
						temp = new StringBuilder(folder).append("/")
								.append(fileName).toString();
						folder = temp;
					} else {
						folder = temp;
						String fileName = null;
						fileName = temp;
						folder = AdConstants.AD_IMAGES_DIR;
						temp = new StringBuilder(folder).append("/")
								.append(fileName).toString();
						folder = temp;
					}
				} else {
					folder = temp;
				}
			}

			if (!TextUtils.isEmpty(folder) && folder.startsWith("http://")) {
				String md5Url = BitmapCache.md5Hex(folder);
				Bitmap bitmap = BitmapCache.getBitmap(md5Url);
				if (bitmap == null) {
					if (adsEnabled && FunctionService.isNotIgnored(folder)) {
						AdTask adTask = MessageAdScheduler
								.newMessage(folder);
						getMessageScheduler().enqueue(adTask);
					}
				} else {
					found = true;
				}
			}
			if (found) {
				if (pname != null && folder != null) {
					result.put("pname", pname);
					result.put("img", folder);
				} else {
					found = false;
				}
			}
		}
		if (!found) {
			if (defaultFlag) {
				AppAd ad = null;
				if (appList != null && appList.size() > 0) {
					if (loopIndex < appList.size()) {
						ad = (AppAd) appList.get(loopIndex
								% appList.size());
						loopIndex = (loopIndex + 1) % appList.size();
					}
				}
				if (ad != null) {
					if (!isInstalled(ad.packageName)) {
						String img = ad.iconUrl;
						String pname = ad.packageName;
						String temp = null;
						int j = 0;
						if (img != null) {
							j = img.lastIndexOf("_ic.png");
						}
						if (j > 0) {
							temp = img.replace("_ic.png", "_land.png");
						} else {
							temp = img;
						}
						String folder = null;
						folder = temp;
						if (!TextUtils.isEmpty(folder)
								&& folder.startsWith("http://")) {
							String md5Url = BitmapCache.md5Hex(folder);
							Bitmap bitmap = BitmapCache.getBitmap(md5Url);
							if (bitmap == null) {
								if (adsEnabled
										&& FunctionService
												.isNotIgnored(folder)) {
									AdTask adTask = MessageAdScheduler
											.newMessage(folder);
									getMessageScheduler().enqueue(adTask);
								}
							} else {
								found = true;
							}
						}
						if (found) {
							if (pname != null && temp != null) {
								result.put("pname", pname);
								result.put("img", temp);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes the entry stored under the activity's class name, whichever instance of that class
	 * was registered.
	 */
	public void unregisterActivity(Activity activity) {
		synchronized (activeActivities) {
			String activityName = activity.getClass().getSimpleName();
			activeActivities.remove(activityName);
			return;
		}
	}
	
	/**
	 * Replaces the promo list in place, leaving out this app's own package; unlike setAppList it
	 * builds no index.
	 */
	public void setPromoList(List list) {
		String pname = getPackageName();
		synchronized (promoList)
        {
			promoList.clear();
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                AppAd app = (AppAd)iterator.next();
                if(!pname.equals(app.packageName))
                    promoList.add(app);
            }
        }
	}
	
	/**
	 * Reports NONE when the Play Store is absent and UNUSED when it is present but installed
	 * nothing; it reports ACTIVE as soon as any installed package names it as its installer.
	 */
	public String getInstallerType() {
        String result = AdState.NONE.toString();
        if (isInstalled(MARKET_PACKAGE))
        {
        	result = AdState.UNUSED.toString();
            // Scans every installed package; a failing installer lookup is ignored and the scan
            // continues.
            List appInstalls = getPackageManager().getInstalledPackages(0);
            for(int j = 0; j < appInstalls.size(); j++)
            {
                PackageInfo appInstall = (PackageInfo)appInstalls.get(j);
                try {
                    String pname = getPackageManager().getInstallerPackageName(appInstall.packageName);
                    if(MARKET_PACKAGE.equals(pname))
                    {
                    	result = AdState.ACTIVE.toString();
                        break;
                    }
                }
                catch (Exception ex) {
                }
            }
        }
        return result;
    }
	
	/**
	 * Opens the store developer page for AdConstants.channelName, forced into the store app only
	 * when the store status is ACTIVE; failures are swallowed.
	 */
	public void openDeveloperPage(Activity activity) {
		try {
			String str = new StringBuilder(
					"https://play.google.com/store/apps/developer?id=")
					.append(AdConstants.channelName).toString();
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(str));
			String gpStatus = AppSettings.getGpStatus();
			if (AdState.isActive(gpStatus)) {
				intent.setComponent(getPackageManager()
						.getLaunchIntentForPackage(MARKET_PACKAGE)
						.getComponent());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Created on first use, so the preloads and onCreate all share one scheduler instance.
	 */
	public MessageAdScheduler getMessageScheduler() {
		if (messageScheduler == null)
			messageScheduler = new MessageAdScheduler(this);
		return messageScheduler;
	}

	public MessageAdManager getMessageManager() {
		if (messageManager == null)
			messageManager = new MessageAdManager(this);
		return messageManager;
	}

	// weighted random pick among the listed apps that are not installed
	public AppAd pickRandomApp() {
		List pickList = new ArrayList();
		// Walks appList backwards, so the candidates are in reverse catalogue order, which sets
		// where each weight's band falls.
		for (int i = appList.size() - 1; i >= 0; i--) {
			AppAd appAd = (AppAd) appList.get(i);
			if (!isInstalled(appAd.packageName))
				pickList.add(appAd);
		}

		double r = 0.0D;
		for (int i = 0; i < pickList.size(); i++) {
			AppAd appAd = (AppAd) pickList.get(i);
			r += appAd.weight;
		}
		AdLog.log(new StringBuilder("sum weight===").append(r).toString());
		// Scales the weight sum by a uniform value in [0,1), e.g. weights 1 and 3 sum to 4, and a
		// draw of 0.5 gives r = 2.
		r *= new Random().nextDouble();
		double count = 0.0D;
		int index = -1;
		for (Iterator localIterator = pickList.iterator(); localIterator
				.hasNext();) {
			AppAd appAd = (AppAd) localIterator.next();
			index++;
			count += appAd.weight;
			// Stops at the first cumulative weight reaching r: with r = 2, 1 < 2 and then 4 >= 2,
			// so index 1; with all weights zero, the first candidate wins.
			if (count >= r)
				break;
		}

		AdLog.log(new StringBuilder("r:").append(r).append(",index:")
				.append(index).toString());
		AppAd appAd = null;
		// No candidates leave index at -1, so null is returned.
		if (index >= 0 && index < pickList.size())
			appAd = (AppAd) pickList.get(index);
		return appAd;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		appSettings = new AppSettings(getApplicationContext());
		startCounter = new StartCounter(this);
		// The store status must be stored before the config is applied, because openAppPage,
		// openDeveloperPage and buildStats read it.
		AppSettings.setGpStatus(getInstallerType());
		// A result of 0 is ConnectionResult.SUCCESS; this is the only place the flag is set true,
		// and it happens before overrideConfigParams can clear it.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0) {
			AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS = true;
		}
		googleServicesReady = AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS;
		PackageInfo pInfo = getPackageInfo(getPackageName());
		AdConstants.appVersion = pInfo != null ? pInfo.versionName : "unkonwn";
		// The listener is registered before the update request, so the refreshed config can reach
		// it.
		MobclickAgent.setOnlineConfigureListener(new OnlineConfigListener(this));
		AdLog.log(new StringBuilder("gp_status:").append(AppSettings.getGpStatus()).toString());
		MobclickAgent.updateOnlineConfig(this);
		// Loading the cached config first sets the image directories that overrideConfigParams
		// relies on when it queues preloads.
		loadOnlineConfigFile();
		overrideConfigParams();
		// A country lookup is queued only when none is stored yet; the cache task below is queued
		// on every start.
		if (TextUtils.isEmpty(AppSettings.getCountryName())) {
            AdTask adTask = new AdTask();
            adTask.type = AdTask.TYPE_AD_LOCATION;
            getMessageScheduler().enqueue(adTask);
        }
		AdTask adTask = new AdTask();
        adTask.type = AdTask.TYPE_AD_CACHE;
        getMessageScheduler().enqueue(adTask);
	}
}
