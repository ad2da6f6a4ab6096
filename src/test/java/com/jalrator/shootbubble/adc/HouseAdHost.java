/*
 * Shared setup and probes for the ad-layer tests, all working on the running Application cast to
 * ApplicationListener. playStoreAndNetwork installs a Play Store package with a launcher activity,
 * records it as its own installer, sets AppSettings' store status and reports a connected Wi-Fi
 * network. params writes online parameters to a file and reloads them, and menu starts the
 * launcher activity. The other helpers build AppAd records and read back logged events and started
 * intents.
 */
package com.jalrator.shootbubble.adc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/** The host of the ad-layer runs: Play Store, network, online parameters, the menu. */
final class HouseAdHost {
    /**
     * Package name of the installed store; tests check that opened store pages are aimed at it.
     */
    static final String STORE = "com.android.vending";

    static ApplicationListener app() {
        return (ApplicationListener) RuntimeEnvironment.getApplication();
    }

    /** An installed Play Store (with its launcher) that installed itself, a connected network. */
    static void playStoreAndNetwork() {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = STORE;
        pm.installPackage(info);
        app().getPackageManager().setInstallerPackageName(STORE, STORE);
        ComponentName main = new ComponentName(STORE, STORE + ".Main");
        pm.addActivityIfNotPresent(main);
        // The MAIN action with the LAUNCHER category lets a launcher query for the store resolve
        // to its Main activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // Runs after the package and its installer are set, so the status read from
        // getInstallerType reflects them.
        AppSettings.setGpStatus(app().getInstallerType()); // as ApplicationListener.onCreate
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected and available, so network checks in the ad code see a
        // connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Online parameters through the MobclickAgent stand-in's file. */
    static void params(String json) throws Exception {
        // The JSON is written as UTF-8 into the files directory under
        // MobclickAgent.CONFIG_FILE_NAME; idling afterwards runs any work the reload posted.
        Files.write(new File(app().getFilesDir(), MobclickAgent.CONFIG_FILE_NAME).toPath(), json.getBytes("UTF-8"));
        MobclickAgent.updateOnlineConfig(app());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MenuActivity menu() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Uses the same launcher intent as a real start, so MenuActivity sees the launch action
        // and category.
        return Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
    }

    static AppAd ad(String pname, String name) {
        AppAd a = new AppAd();
        a.packageName = pname;
        a.name = name;
        // The market details URI for the package, the form the store-page assertions compare
        // against.
        a.url = "market://details?id=" + pname;
        return a;
    }

    /** Whether the Umeng stand-in logged the event with this app and action. */
    static boolean logged(String event, String pname, String action) {
        // Matches log lines under the MobclickAgent tag that start with "onEvent <event> {" and
        // contain action=<action>; a null pname accepts any package.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("onEvent " + event + " {") && item.msg.contains("action=" + action)
                    && (pname == null || item.msg.contains("pname=" + pname))) return true;
        }
        return false;
    }

    /** The store page an activity opened last (market:// on the Play Store, else a web link). */
    static Intent opened(Activity a) {
        // Removes the next started intent from the queue, so each call consumes one start and
        // returns null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }
}
