/*
 * Shared setup for the ad tests. params writes a JSON object to the file MobclickAgent reads here,
 * then delivers it and runs the posted callback. playStoreAndNetwork installs a market app that
 * installed another package, adds one connected Wi-Fi network and makes the music service
 * bindable. save and restore snapshot the statics of AdConstants and AdManager, which otherwise
 * outlive a test; the tests call save in @Before and restore in @After.
 */
package com.jalrator.shootbubble.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalrator.shootbubble.BgMusic;
import com.jalrator.shootbubble.BgMusicBinder;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Test host for the ad layer: online parameters, Play Store, network, saved ad statics. */
class AdHost {
    /**
     * Maps each reflected static field to the value restore writes back; the four AdManager
     * counters are recorded as 0 rather than their old values.
     */
    private final Map<Field, Object> saved = new HashMap<>();

    static ApplicationListener app() {
        // The cast needs the Robolectric application to be an ApplicationListener; any other
        // application class throws ClassCastException here.
        return (ApplicationListener) RuntimeEnvironment.getApplication();
    }

    static Intent launcher() {
        // The launcher intent is passed to buildActivity, so MenuActivity starts as it would from
        // the home screen; it is null if the package declares no launcher activity.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Writes the online parameters to the MobclickAgent stand-in's file and delivers them. */
    static void params(String json) throws Exception {
        // The whole file is overwritten, so a key left out of json is gone from the parameters;
        // settings that should survive must rely on the ad layer keeping old values.
        Files.write(new File(app().getFilesDir(), MobclickAgent.CONFIG_FILE_NAME).toPath(), json.getBytes("UTF-8"));
        // updateOnlineConfig rereads the file and posts onDataReceived to the main looper; the
        // idle below runs that post, so the new settings are applied when params returns.
        MobclickAgent.updateOnlineConfig(app());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An installed Play Store that installed an app, a connected network, the game's music service bindable. */
    static void playStoreAndNetwork() {
        for (String p : new String[] {ApplicationListener.MARKET_PACKAGE, "com.some.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        // The installer must be set before getInstallerType is read on the next line; otherwise
        // the status would be computed without the market as installer.
        app().getPackageManager().setInstallerPackageName("com.some.app", ApplicationListener.MARKET_PACKAGE);
        AppSettings.setGpStatus(app().getInstallerType());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with a default network; clearing it leaves the connected Wi-Fi added
        // next as the only network.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every data source reports a 1000 ms duration and no preparation delay, so the game's
        // music players prepare without real media files.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Binding to BgMusic returns a binder around a created service instance, so screens that
        // bind the music service connect during the tests.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BgMusic.class),
                new BgMusicBinder(Robolectric.buildService(BgMusic.class).create().get()));
    }

    void save() throws Exception {
        // getFields returns only public fields, and get(null) works only for static ones, so every
        // public field of AdConstants must be static.
        for (Field f : AdConstants.class.getFields()) saved.put(f, f.get(null));
        for (String n : new String[] {"successCount", "failCount", "pauseCount", "fallbackCount"}) {
            Field f = AdManager.class.getDeclaredField(n);
            f.setAccessible(true);
            saved.put(f, 0);
            // Zeroing the counters now, and not only in restore, makes every test start counting
            // from 0 whatever ran before.
            f.set(null, 0);
        }
    }

    void restore() throws Exception {
        // Restores the public constants and zeroed counters first; the ad objects and flags below
        // are cleared to fixed values instead of saved ones.
        for (Map.Entry<Field, Object> e : saved.entrySet()) e.getKey().set(null, e.getValue());
        AdManager.bannerAd = null;
        AdManager.interstitialAd = null;
        AdManager.imInterstitial = null;
        AdManager.interstitialLoaded = false;
        AdManager.preferImInterstitial = false;
        AdManager.fallbackMode = 0;
        Field f = AdManager.class.getDeclaredField("imBanner");
        f.setAccessible(true);
        f.set(null, null);
    }
}
