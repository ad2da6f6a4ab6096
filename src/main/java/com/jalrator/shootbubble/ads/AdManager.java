/*
 * Static hub that ties the app's ads and analytics to activity lifecycles. Activities call
 * initAds, onResumeAds, onPauseAds and onDestroyAds from their own callbacks. These keep Umeng
 * session tracking and the shared AdMob banner in step, and for the launcher activity they create
 * and tear down the interstitials and their preload tasks. Banners use AdMob when Google Play
 * services are flagged available and the InMobi banner otherwise. Game events (success, pause,
 * fail) bump counters, and every Nth call tries a loaded AdMob interstitial, then alternates
 * between an in-house fallback screen and InMobi. All state is static and so shared by every
 * activity.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalrator.shootbubble.adc.activities.AdMainActivity;
import com.jalrator.shootbubble.adc.activities.FullscreenAdActivity;
import com.jalrator.shootbubble.adc.activities.MoreAppsListActivity;
import com.jalrator.shootbubble.adc.activities.PortInterstitialActivity;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.AdState;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.adc.widget.ConfirmCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitial;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AdManager {

    /**
     * Event counters for onPauseAd, onSuccessAd and onFailAd; each is compared modulo its
     * AdConstants setting and none is ever reset, so they count for the life of the process.
     */
    private static int pauseCount = 0;
    private static int successCount = 0;
    private static int failCount = 0;

    /**
     * Passed to the fallback image selectors; set to the start count minus one in initAds and
     * bumped each time showFallbackAd starts an activity.
     */
    private static int launchCount = 0;
    /**
     * Set by the reflective setAlpha probe in showBannerInLayout and createBannerAd, so the most
     * recently created banner decides its value.
     */
    public static boolean alphaSupported = false;
    /**
     * Cached AdMob interstitial built by initGoogleInterstitial; the show paths require it to be
     * non-null and isLoaded() as well as the interstitialLoaded flag below.
     */
    static InterstitialAd interstitialAd;

    /**
     * Gate read before showing the cached AdMob ad; it is cleared when the ad unit id changes and
     * when the launcher activity is destroyed.
     */
    static boolean interstitialLoaded = false;
    final static Random random = new Random();
    private static IMBanner imBanner;
    /**
     * Built with the looper of the thread that first loads this class, and the tasks below are
     * posted to that thread's queue.
     */
    final static Handler handler = new Handler();
    /**
     * Posted once by initAds on a launcher create and cancelled in onDestroyAds; it is only built
     * when Play services are flagged available, so it can stay null.
     */
    static Runnable startupTask = null;
    /**
     * InMobi preload task; the event handlers call removeCallbacks before re-posting it, so those
     * paths leave at most one pending copy queued.
     */
    static Runnable interstitialTask = null;
    /**
     * Reset to 0 whenever initGoogleInterstitial creates the first cached interstitial.
     */
    static int loadCount = 0;
    /**
     * Shared by all three event handlers; its parity decides whether the in-house fallback is
     * tried after a missed AdMob show, so values 0, 2, 4 try it and 1, 3, 5 go straight to InMobi.
     */
    private static int fallbackCount = 0;
    static IMInterstitial imInterstitial;
    /**
     * When true, a missed AdMob show calls show() on the InMobi interstitial directly instead of
     * re-queuing the preload task.
     */
    static boolean preferImInterstitial = false;
    /**
     * Checked only when preferImInterstitial is false: the value 0 re-posts interstitialTask, any
     * other value does nothing on that branch.
     */
    static int fallbackMode = 0;


    /**
     * Every activity gets registered and Umeng configured, but the ad tasks, start counter and
     * launch ad are only handled when the activity is the package's launcher entry, so re-creating
     * other screens does not restart preloading.
     */
    public static void initAds(Activity activity) {
        // Precondition: the Application class must be an ApplicationListener, since this cast runs
        // outside the try block.
        ApplicationListener applicationObj = ((ApplicationListener) activity.getApplication());
        applicationObj.registerActivity(activity);
        boolean devMode = AppSettings.isDebugMode();
        MobclickAgent.setDebugMode(devMode);
        AdLog.debugEnabled = devMode;
        //setup session continue millis
        MobclickAgent.setSessionContinueMillis(60000);
        //update online config params
        MobclickAgent.updateOnlineConfig(activity);
        AdLog.log(activity + " onCreate method call");
        // The try also covers getLaunchIntentForPackage returning null, in which case the startup
        // work is skipped and the stack trace printed.
        try {
            String pkgName = activity.getPackageName();
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
            ComponentName componentName = activity.getComponentName();
            if (componentName.equals(launchIntent.getComponent())) {
                applicationObj.startCounter.onAppStart();
                // initAdTasks must run before these posts because it creates the tasks; posting
                // defers them to a later pass of the handler's message queue rather than running
                // them inside onCreate.
                initAdTasks(activity);
                if (startupTask != null) {
                    handler.post(startupTask);
                }
                if (interstitialTask != null) {
                    handler.post(interstitialTask);
                }
                AdConstants.APP_START_COUNT = applicationObj.startCounter.getStartCount();
                // launchCount is the start count minus one, e.g. a start count of 3 gives 2.
                launchCount = AdConstants.APP_START_COUNT - 1;
                applicationObj.getMessageManager().scheduleLaunchAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //init inmobi ad engine
        if (!TextUtils.isEmpty(AdConstants.PUB_INMOBI_APP_ID)) {
            // Skipped when no InMobi id is configured; loadBannerAd and initImInterstitial guard
            // their InMobi objects with the same id check.
            InMobi.initialize(activity, AdConstants.PUB_INMOBI_APP_ID);
        }
    }

    /**
     * Shows the style-configured interstitial through InterstitialShowTask. A positive delay in
     * milliseconds goes through the handler wrapped in UiThreadRunner; zero or a negative delay
     * hands the task to runOnUiThread, which runs it at once when already on the UI thread.
     */
    public static void showDelayedAd(Activity activity, int delay) {
        // A start count of 1 or less, as on the first start, shows nothing.
        if (AdConstants.APP_START_COUNT <= 1) {
            AdLog.log("app start count is " + AdConstants.APP_START_COUNT + ",is install now,so return launcherApp");
        } else {
            AdLog.log("app start count is " + AdConstants.APP_START_COUNT + ",so show ad style " + AdConstants.FEATURE_IAD_STYLE_CONFIG);
            InterstitialShowTask showAdTask = new InterstitialShowTask(activity);
            if (delay > 0) {
                UiThreadRunner uiThreadRunner = new UiThreadRunner(activity, showAdTask);
                handler.postDelayed(uiThreadRunner, delay);
            } else {
                activity.runOnUiThread(showAdTask);
            }
        }
    }


    /**
     * Attaches the one shared InMobi banner to adContainer, creating it on first use with a size
     * code from getBannerType. A null container does nothing. Because the banner is a single
     * static view, showing it in a new container detaches it from the previous one.
     */
    public static void showBannerInLayout(Activity activity, LinearLayout adContainer) {
        if (adContainer != null) {
            boolean adneedInit = false;
            if (imBanner == null) {
                imBanner = new IMBanner(activity, AdConstants.PUB_INMOBI_APP_ID, getBannerType(activity));
                try {
                    //setAlpha is looked up by reflection because not every SDK version has it
                    Class clz = imBanner.getClass();
                    // getMethod throws when the method is absent, which lands in the catch and
                    // sets alphaSupported to false; alpha is only applied when the configured
                    // value is below 1.
                    Method alphaM = clz.getMethod("setAlpha", float.class);
                    if (alphaM != null) {
                        if (AdConstants.AD_OPT_ADS_ALPHA < 1) {
                            alphaM.invoke(imBanner, AdConstants.AD_OPT_ADS_ALPHA);
                        }
                        alphaSupported = true;
                    }
                } catch (Throwable e) {
                    alphaSupported = false;
                }

            }


            // Three cases: unattached means add it; attached elsewhere means clear every child of
            // the old parent and re-add here; already in this container keeps the current ad
            // without reloading. If the old parent is not a ViewGroup, nothing is added.
            ViewParent bannerParent = imBanner.getParent();
            if (bannerParent == null) {
                adneedInit = true;
            } else if (bannerParent != adContainer) {
                //must remove from old parent before add to new parent
                if (bannerParent instanceof ViewGroup) {
                    ((ViewGroup) bannerParent).removeAllViews();
                    adneedInit = true;
                }
                AdLog.log("imbanner now add to new adContainer..." + adContainer);
            } else if (bannerParent == adContainer) {
                AdLog.log("imbanner is in this adContainer..." + adContainer);
            }

            //add ad view if necessary
            if (adneedInit) {
                // The container is emptied first so the banner ends up as its only child.
                adContainer.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imBanner.setLayoutParams(layoutParams);
                imBanner.setRefreshInterval(45);
                // loadBanner runs only on a fresh attach, so returning to the same container does
                // not start a new request.
                imBanner.loadBanner();
                adContainer.addView(imBanner);
            }
        }
    }

    /**
     * Runs DialogShowTask on the UI thread, so it may be called from a worker thread;
     * confirmCallback is handed straight to the task.
     */
    public static void showWidgetAd(Activity activity, ConfirmCallback confirmCallback) {
        Runnable dialogShowTask = new DialogShowTask(activity, confirmCallback);
        activity.runOnUiThread(dialogShowTask);
    }

    /**
     * Re-registers the activity, resumes Umeng session timing and resumes the shared AdMob banner;
     * it pairs with onPauseAds.
     */
    public static void onResumeAds(Activity activity) {
        AdLog.log(activity + " onResume method call");
        ((ApplicationListener) activity.getApplication()).registerActivity(activity);
        MobclickAgent.onResume(activity);
        //ad resume to active banner ad
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Single AdMob banner shared by all activities; built by createBannerAd, moved between
     * containers by loadBannerAd, and destroyed when its unit id changes or the launcher activity
     * is destroyed.
     */
    static AdView bannerAd;

    /**
     * Shows a banner in adContainer once enough time has passed since install, using AdMob when
     * Play services are flagged available and otherwise the InMobi banner if an InMobi id exists.
     */
    public static void loadBannerAd(Activity activity, LinearLayout adContainer) {
        long installTime = AppSettings.getInstallTime();
        boolean installEnough = false;
        // The delay is in seconds: e.g. 3600 needs more than 3,600,000 ms since install; 0
        // disables banners entirely and any negative value shows them at once.
        if (AdConstants.AD_ADB_DELAY_CONFIG > 0) {
            long deltaTime = System.currentTimeMillis() - installTime;
            long needMillis = AdConstants.AD_ADB_DELAY_CONFIG * 1000;
            if (deltaTime > needMillis) {
                installEnough = true;
            }
        } else if (AdConstants.AD_ADB_DELAY_CONFIG == 0) {
            installEnough = false;
        } else if (AdConstants.AD_ADB_DELAY_CONFIG < 0) {
            installEnough = true;
        }

        if (installEnough) {
            if (!AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS) {
                if (!TextUtils.isEmpty(AdConstants.PUB_INMOBI_APP_ID)) {
                    showBannerInLayout(activity, adContainer);
                }
            } else {
                //google banner ad code
                if (adContainer != null) {
                    //add ad view if necessary
                    boolean adneedInit = false;
                    if (bannerAd == null) {
                        //init google ad
                        createBannerAd(activity);
                    } else {
                        //这里应该考虑在线切换广告ID的情况,如果切换了,需要重新创建广告
                        String currId = bannerAd.getAdUnitId();
                        //广告ID不同,则是需要强制切换广告
                        if (!AdConstants.PUB_ADMOB_BANNER_ID.equals(currId)) {
                            AdLog.logWithTag("Ads.Banner", "ad unit id is not same,config id:" + AdConstants.PUB_ADMOB_BANNER_ID + ",init id:" + currId);
                            //here,need replace the ad
                            ViewParent currParent = bannerAd.getParent();
                            // The stale banner is only replaced when it sits in a ViewGroup; an
                            // unattached banner keeps its old unit id and is re-added below as is.
                            if (currParent instanceof ViewGroup) {
                                ((ViewGroup) currParent).removeAllViews();
                                bannerAd.destroy();
                                bannerAd = null;
                                //recreate the ad
                                createBannerAd(activity);
                            }
                        }
                    }
                    // bannerAd is non-null here on the create and replace paths, since
                    // createBannerAd assigns it.
                    AdLog.logWithTag("Ads.Banner", "ad unit id " + bannerAd.getAdUnitId());
                    ViewParent bannerParent = bannerAd.getParent();
                    if (bannerParent == null) {
                        adneedInit = true;
                    } else if (bannerParent != adContainer) {
                        //must remove from old parent before add to new parent
                        if (bannerParent instanceof ViewGroup) {
                            ((ViewGroup) bannerParent).removeAllViews();
                            adneedInit = true;
                        }
                        AdLog.logWithTag("Ads.Banner", "ad now add to new adContainer..." + adContainer);
                    } else if (bannerParent == adContainer) {
                        AdLog.logWithTag("Ads.Banner", "ad is in this adContainer..." + adContainer);
                    }

                    //add ad view if necessary
                    if (adneedInit) {
                        // Same attach rules as showBannerInLayout, but here the banner is centred
                        // horizontally and the request carries no location or keywords, unlike
                        // loadInterstitial.
                        adContainer.removeAllViews();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adContainer.addView(bannerAd, layoutParams);
                        // loadAd runs only on a fresh attach, so moving back to the same container
                        // keeps the ad already showing.
                        bannerAd.loadAd(adRequest);
                    }
                }
            }
        }
    }

    /**
     * Mirror of onResumeAds: unregisters the activity, ends the Umeng page session and pauses the
     * shared banner.
     */
    public static void onPauseAds(Activity activity) {
        AdLog.log(activity + " onPause method call");
        ((ApplicationListener) activity.getApplication()).unregisterActivity(activity);
        MobclickAgent.onPause(activity);
        //pause the ad
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Any activity is unregistered, but shared ad state is only torn down when the launcher
     * activity is destroyed.
     */
    public static void onDestroyAds(Activity activity) {
        AdLog.log(activity + " onDestroy method call");
        ((ApplicationListener) activity.getApplication()).unregisterActivity(activity);
        String pkgName = activity.getPackageName();
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
        ComponentName componentName = activity.getComponentName();

        if (componentName.equals(launchIntent.getComponent())) {
            AdLog.log("app exit,so ad destroy");
            if (bannerAd != null) {
                // Each banner is detached from its parent before destroy, then its static field is
                // nulled so the next load builds a fresh one.
                ViewParent parent = bannerAd.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(bannerAd);
                }
                bannerAd.destroy();
                bannerAd = null;
            }


            if (imBanner != null) {
                ViewParent parent = imBanner.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(imBanner);
                }
                imBanner.destroy();
                imBanner = null;
            }
            // Pending preload posts are cancelled so they cannot run after the launcher activity
            // has gone.
            if (startupTask != null) {
                handler.removeCallbacks(startupTask);
            }
            if (interstitialTask != null) {
                handler.removeCallbacks(interstitialTask);
            }
            // Nulling these makes the next launcher create rebuild both interstitials, since
            // initGoogleInterstitial and initImInterstitial create only when their field is null.
            startupTask = null;
            interstitialAd = null;
            interstitialLoaded = false;
            imInterstitial = null;
        }
    }

    /**
     * Picks the largest banner size whose dp dimensions, scaled by display density, fit the
     * current screen in pixels; 15 is returned when none fit.
     */
    public static int getBannerType(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        double density = outMetrics.density;

        double px = outMetrics.widthPixels;
        double py = outMetrics.heightPixels;

        //largest banner first: {ad unit, width dp, height dp}
        int[][] adTypes = {{11, 728, 90},
                {12, 468, 60},
                {15, 320, 50}};
        int adSize = 15;
        for (int i = 0; i < adTypes.length; i++) {
            // Example: density 2.0 on 1080x1920 px: 728*2=1456 exceeds 1080, then 468*2=936 and
            // 60*2=120 both fit, so 12 is returned.
            if (adTypes[i][1] * density <= px && adTypes[i][2] * density <= py) {
                adSize = adTypes[i][0];
                break;
            }
        }

        return adSize;

    }

    /**
     * Every AD_SUCCESS_COUNT_CONFIG-th call tries to show an interstitial; a config of 0 or less
     * disables this and leaves the counter alone. E.g. with 3, calls 3, 6 and 9 try.
     */
    public static void onSuccessAd(Activity activity) {
        if (AdConstants.AD_SUCCESS_COUNT_CONFIG > 0) {
            successCount++;
            AdLog.logWithTag("Ads.InterstitialAd", "Success Ad Call,Config is " + AdConstants.AD_SUCCESS_COUNT_CONFIG + ", current success count " + successCount);
            if (successCount % AdConstants.AD_SUCCESS_COUNT_CONFIG == 0) {
                boolean isShowed = false;
                // AdMob is tried first and needs the local flag, a non-null ad and the SDK's
                // isLoaded(); the timing only measures the show() call itself.
                if ((AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS) && interstitialLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
                    long startTime = System.currentTimeMillis();
                    interstitialAd.show();
                    long endTime = System.currentTimeMillis();
                    long delta = endTime - startTime;
                    AdLog.logWithTag("Ads.InterstitialAd", "success ad use time:" + (delta / 1000.0) + " seconds");
                    AdLog.logWithTag("Ads.InterstitialAd", "Google InterstitialAd ready loaded,so success ad is success...");
                    isShowed = true;
                }
                if (!isShowed) {
                    //try to alternate show
                    if (fallbackCount % 2 == 0) {
                        // showFallbackAd returns false when no image was chosen, which lets the
                        // InMobi branch below run in the same call.
                        isShowed = showFallbackAd(activity);
                    }
                    //try to show inmobi interstitial ad
                    if (!isShowed) {
                        if (imInterstitial != null) {
                            // With preferImInterstitial the InMobi ad is shown now; otherwise, in
                            // mode 0, the preload task is re-queued, replacing any pending copy,
                            // and nothing is shown this round.
                            if (preferImInterstitial) {
                                imInterstitial.show();
                            } else {
                                if (fallbackMode == 0) {
                                    handler.removeCallbacks(interstitialTask);
                                    handler.post(interstitialTask);
                                }
                            }
                        }
                    }
                    // Bumped on every missed AdMob show whatever happened after, which is what
                    // makes the fallback alternate across calls.
                    fallbackCount++;
                }
            }
        }
    }


    /**
     * Same show sequence as onSuccessAd, driven by pauseCount and AD_PAUSE_COUNT_CONFIG;
     * fallbackCount is shared, so misses from success, pause and fail all advance the same
     * alternation.
     */
    public static void onPauseAd(Activity activity) {

        if (AdConstants.AD_PAUSE_COUNT_CONFIG > 0) {
            pauseCount++;

            AdLog.logWithTag("Ads.InterstitialAd", "Pause Ad Call,Config is " + AdConstants.AD_PAUSE_COUNT_CONFIG + ", current pause count " + pauseCount);
            if (pauseCount % AdConstants.AD_PAUSE_COUNT_CONFIG == 0) {
                boolean isShowed = false;
                if ((AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS) && interstitialLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
                    long startTime = System.currentTimeMillis();
                    interstitialAd.show();
                    long endTime = System.currentTimeMillis();
                    long delta = endTime - startTime;
                    AdLog.logWithTag("Ads.InterstitialAd", "pause ad use time:" + (delta / 1000.0) + " seconds");
                    AdLog.logWithTag("Ads.InterstitialAd", "Google InterstitialAd ready loaded,so pause ad is success...");
                    isShowed = true;
                }
                if (!isShowed) {
                    //try to alternate show
                    if (fallbackCount % 2 == 0) {
                        isShowed = showFallbackAd(activity);
                    }
                    //try to show inmobi interstitial ad
                    if (!isShowed) {
                        if (imInterstitial != null) {
                            if (preferImInterstitial) {
                                imInterstitial.show();
                            } else {
                                if (fallbackMode == 0) {
                                    handler.removeCallbacks(interstitialTask);
                                    handler.post(interstitialTask);
                                }
                            }
                        }
                    }
                    fallbackCount++;
                }
            }
        }
    }

    /**
     * Runs PauseAdTask on the UI thread; this method does not touch pauseCount.
     */
    public static void showFullScreenAd(Activity activity) {
        Runnable adTask = new PauseAdTask(activity);
        activity.runOnUiThread(adTask);
    }


    /**
     * Same show sequence as onSuccessAd, driven by failCount and AD_FAIL_COUNT_CONFIG.
     */
    public static void onFailAd(Activity activity) {

        if (AdConstants.AD_FAIL_COUNT_CONFIG > 0) {
            failCount++;
            AdLog.logWithTag("Ads.InterstitialAd", "Fail Ad Call,Config is " + AdConstants.AD_FAIL_COUNT_CONFIG + ", current fail count " + failCount);
            if (failCount % AdConstants.AD_FAIL_COUNT_CONFIG == 0) {
                boolean isShowed = false;
                if ((AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS) && interstitialLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
                    long startTime = System.currentTimeMillis();
                    interstitialAd.show();
                    long endTime = System.currentTimeMillis();
                    long delta = endTime - startTime;
                    AdLog.logWithTag("Ads.InterstitialAd", "fail ad use time:" + (delta / 1000.0) + " seconds");
                    AdLog.logWithTag("Ads.InterstitialAd", "Google InterstitialAd ready loaded,so fail ad is success...");
                    isShowed = true;
                }
                if (!isShowed) {

                    //try to alternate show
                    if (fallbackCount % 2 == 0) {
                        isShowed = showFallbackAd(activity);
                    }
                    //try to show inmobi interstitial ad
                    if (!isShowed) {
                        if (imInterstitial != null) {
                            if (preferImInterstitial) {
                                imInterstitial.show();
                            } else if (fallbackMode == 0) {
                                handler.removeCallbacks(interstitialTask);
                                handler.post(interstitialTask);
                            }
                        }
                    }
                    fallbackCount++;
                }
            }
        }

    }


    /**
     * Starts an in-house promotion activity chosen from images that match Umeng's online ad_fill
     * limits, returning true only when one was started. The parity of FEATURE_FAD_STYLE_CONFIG
     * picks the style: even uses AdMainActivity, odd chooses by orientation. A negative odd config
     * gives -1, matching neither branch, so false is returned.
     */
    public static boolean showFallbackAd(Activity activity) {
        //get last count value to compute current show content style
        int style = AdConstants.FEATURE_FAD_STYLE_CONFIG % 2;
        String adType = MobclickAgent.getConfigParams(activity, "ad_fill");
        //generate interstitial ad style
        ApplicationListener applicationObj = ((ApplicationListener) activity.getApplicationContext());

        // Missing keys in the parsed config fall back to 3 before scaling.
        Map<String, String> map = DeviceUtils.parseBraceMap(adType);

        int days = DeviceUtils.getDaysSinceFirstRun();

        //scale the configured limits by the day factor
        int execCount = DeviceUtils.parseIntOr(map.get("execount"), 3) * days;
        int noCount = DeviceUtils.parseIntOr(map.get("nocount"), 3) * days;
        int sumCount = DeviceUtils.parseIntOr(map.get("sumcount"), 3) * days;

        // Scaled limits are written back into the map given to the selector, e.g. execount 2 with
        // a day count of 4 becomes 8; a day count of 0 makes every limit 0.
        map.put("execount", execCount + "");
        map.put("nocount", noCount + "");
        map.put("sumcount", sumCount + "");

        Intent launchIntent = null;

        // A null or empty selection leaves launchIntent null, so the caller goes on to InMobi.
        if (style == 0) {
            Map<String, String> imageInfoMap = applicationObj.selectFullScreenImage(activity, map, AdManager.launchCount, true);
            if (imageInfoMap != null && imageInfoMap.size() > 0) {
                String pname = imageInfoMap.get("pname");
                String imgurl = imageInfoMap.get("img");
                launchIntent = AdMainActivity.createIntent(activity, pname, imgurl, 0, true);
            }
        } else if (style == 1) {
            boolean isPort = DeviceUtils.isPortrait(activity);
            if (isPort) {
                Map<String, String> imageInfoMap = applicationObj.selectPortraitImage(activity, map, AdManager.launchCount, true);
                if (imageInfoMap != null && imageInfoMap.size() > 0) {
                    String pname = imageInfoMap.get("pname");
                    String imgurl = imageInfoMap.get("img");
                    launchIntent = PortInterstitialActivity.createIntent(activity, pname, imgurl, 8, true);
                }
            } else {
                Map<String, String> imageInfoMap = applicationObj.selectLandscapeImage(activity, map, AdManager.launchCount, true);
                if (imageInfoMap != null && imageInfoMap.size() > 0) {
                    String pname = imageInfoMap.get("pname");
                    String imgurl = imageInfoMap.get("img");
                    launchIntent = FullscreenAdActivity.createIntent(activity, pname, imgurl, 0, true);
                }
            }
        }

        // launchCount only advances when an activity was actually started.
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
            //update launch count
            AdManager.launchCount++;
            return true;
        }
        return false;

    }

    /**
     * Shows an interstitial now if one is ready, otherwise starts a fresh AdMob request. The order
     * is the cached AdMob ad, then InMobi when preferred, then a one-off AdMob ad. Without Play
     * services and with no preferred InMobi ad, nothing happens.
     */
    public static void loadInterstitial(final Activity activity) {
        boolean adShowed = false;

        boolean initWithGoogle = AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS;
        if (initWithGoogle && interstitialLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            adShowed = true;
        }

        if (!adShowed && imInterstitial != null) {
            if (preferImInterstitial) {
                imInterstitial.show();
                adShowed = true;
            }
        }
        if (!adShowed) {
            if (initWithGoogle) {
                //nothing cached could be shown, so load a one-off ad that shows itself once loaded
                InterstitialAd tempAd = new InterstitialAd(activity);
                // The temporary ad is kept in a local only, so it never replaces the cached
                // interstitialAd or its loaded flag.
                tempAd.setAdUnitId(AdConstants.PUB_ADMOB_INTERSTITIAL_ID);
                AdListener adListener = new InterstitialAdListener(tempAd);
                tempAd.setAdListener(adListener);
                AdRequest.Builder builder = new AdRequest.Builder();
                // Location is added only with both targeting and location flags on and a last
                // known fix present; keywords need targeting and a non-null list.
                if (AdConstants.targetingEnabled && AdConstants.locationEnabled) {
                    Location loc = DeviceUtils.getLastLocation(activity);
                    if (loc != null) {
                        builder.setLocation(loc);
                    }
                }
                if (AdConstants.targetingEnabled && AdConstants.AD_OPT_KEYWORDS_CONFIG != null) {
                    for (String keyword : AdConstants.AD_OPT_KEYWORDS_CONFIG) {
                        builder.addKeyword(keyword);
                    }
                }

                AdRequest adRequest = builder.build();
                tempAd.loadAd(adRequest);
            }
        }
    }


    /**
     * show more application in current activity.
     *
     * @param activity
     */
    public static void showMoreApps(Activity activity) {
        // Any exception, such as the store app having no launch intent, is swallowed, so the call
        // can end without opening anything.
        try {
            //show the app list if it is loaded, else open a store page of a random app
            ApplicationListener application = ((ApplicationListener) activity.getApplication());

            // A loaded app list wins; otherwise candidates are the pname list from the
            // ad_interstitial config plus the dotted keys of ad_msg, each skipped if already
            // installed.
            if (application.getAppList() != null && application.getAppList().size() > 0) {
                activity.startActivity(new Intent(activity, MoreAppsListActivity.class));
            } else {
                List<String> list = new ArrayList<String>();
                String jsonPname = MobclickAgent.getConfigParams(activity, "ad_interstitial");
                Map<String, String> map = DeviceUtils.parseBraceMap(jsonPname);
                String pnameString = map.get("pname");
                String[] pnames = DeviceUtils.split(pnameString, ",", true);
                if (pnames != null && pnames.length > 0) {
                    for (String pname : pnames) {
                        if (!application.isInstalled(pname)) {
                            list.add(pname);
                        }
                    }
                }
                String msg_config = MobclickAgent.getConfigParams(application, "ad_msg");
                Map<String, String> mapmsg = DeviceUtils.parseBraceMap(msg_config);
                Set<Map.Entry<String, String>> entries = mapmsg.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    int index = key.indexOf('.');
                    // Keys without a dot are ignored; a package listed in both configs is added
                    // twice, doubling its chance of being picked.
                    if (index >= 0 && !application.isInstalled(key)) {
                        list.add(key);
                    }
                }
                int size = list.size();
                if (size > 0) {
                    Random random = new Random();
                    // Uniform pick over the candidates, e.g. 4 candidates give each a 1 in 4
                    // chance.
                    int which = random.nextInt(size);
                    String value = list.get(which);
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + value));
                    AdLog.log("which is " + which + ",name is " + value);
                    String gpStatus = AppSettings.getGpStatus();
                    // When the stored status is active, the view intent is pinned to the store
                    // app's launcher component so the details page opens there.
                    if (AdState.isActive(gpStatus)) {
                        launchIntent.setComponent(activity.getPackageManager().getLaunchIntentForPackage(ApplicationListener.MARKET_PACKAGE).getComponent());
                    }
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(launchIntent);
                    MobclickAgent.onEvent(activity, "more_event", application.buildStats("list[-1]", application.getAppByPackage(value, true)));
                } else {
                    // With no uninstalled candidate, the developer page opens instead.
                    application.openDeveloperPage(activity);
                }
            }
        } catch (Exception e) {
            //ignore
        }

    }


    /**
     * Builds the shared AdMob banner with the current unit id, smart size and listener, but
     * neither loads nor attaches it; loadBannerAd does both.
     */
    private static void createBannerAd(Activity activity) {
        bannerAd = new AdView(activity);
        bannerAd.setAdUnitId(AdConstants.PUB_ADMOB_BANNER_ID);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdListener(new BannerAdListener());

        try {
            //setAlpha is looked up by reflection because not every SDK version has it
            Class clz = bannerAd.getClass();
            Method alphaM = clz.getMethod("setAlpha", float.class);
            if (alphaM != null) {
                if (AdConstants.AD_OPT_ADS_ALPHA < 1) {
                    alphaM.invoke(bannerAd, AdConstants.AD_OPT_ADS_ALPHA);
                }
                alphaSupported = true;
            }
        } catch (Throwable e) {
            alphaSupported = false;
        }
    }


    /**
     * Builds the interstitials and their tasks without running them; initAds posts them right
     * after. The AdMob task exists only with Play services, while the InMobi task is created even
     * when no InMobi id is set.
     */
    private static void initAdTasks(Activity activity) {
        if (AdConstants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS) {
            initGoogleInterstitial(activity);
            startupTask = new AdmobRequestTask(activity);
        }
        initImInterstitial(activity);
        interstitialTask = new InmobiPreloadTask();

    }

    /**
     * Creates the cached AdMob interstitial once, or replaces it when the online unit id changes;
     * neither path requests an ad here.
     */
    private static void initGoogleInterstitial(Activity activity) {
        if (interstitialAd == null) {
            loadCount = 0;
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(AdConstants.PUB_ADMOB_INTERSTITIAL_ID);
            //设置广告监听器
            AdListener listener = new RetryingAdListener(activity);
            interstitialAd.setAdListener(listener);
        } else {
            //这里应该考虑在线切换广告ID的情况,如果切换了,需要重新创建广告
            String currId = interstitialAd.getAdUnitId();
            //广告ID不同,则是需要强制切换广告
            if (!AdConstants.PUB_ADMOB_INTERSTITIAL_ID.equals(currId)) {
                AdLog.logWithTag("Ads.InterstitialAd", "ad unit id is not same,config id:" + AdConstants.PUB_ADMOB_INTERSTITIAL_ID + ",init id:" + currId);
                //here,need replace the ad
                interstitialLoaded = false;
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(AdConstants.PUB_ADMOB_INTERSTITIAL_ID);
                AdListener listener = new SimpleAdListener(activity);
                //设置广告监听器
                interstitialAd.setAdListener(listener);

            }
        }
    }

    /**
     * Skipped when an instance exists or no InMobi id is set, leaving imInterstitial null so the
     * InMobi show branches stay inactive.
     */
    private static void initImInterstitial(Activity activity) {
        if (imInterstitial == null && !TextUtils.isEmpty(AdConstants.PUB_INMOBI_APP_ID)) {
            imInterstitial = new IMInterstitial(activity, AdConstants.PUB_INMOBI_APP_ID);
            imInterstitial.setAppId(AdConstants.PUB_INMOBI_APP_ID);
            imInterstitial.setIMInterstitialListener(new InmobiInterstitialListener(activity));
        }
    }


}
