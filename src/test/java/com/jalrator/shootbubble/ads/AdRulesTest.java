/*
 * Tests the ad layer's rules one at a time: brace-map parsing of parameter strings, banner timing
 * by adb_delay, when the success, fail and pause counters fire and how their turns alternate, and
 * how default house ads rotate through the app list. setUp only saves statics, so the one test
 * that needs the market and the network calls playStoreAndNetwork itself.
 */
package com.jalrator.shootbubble.ads;

import static com.jalrator.shootbubble.ads.AdHost.launcher;
import static com.jalrator.shootbubble.ads.AdHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final AdHost host = new AdHost();

    @Before
    public void setUp() throws Exception {
        host.save();
    }

    @After
    public void tearDown() throws Exception {
        host.restore();
    }

    @Test
    public void parseBraceMapKeepsOrderTrimsAndSkipsEntriesWithoutKey() {
        // Traced: "b = 2" trims to b→2, the stray x between braces is ignored, "a=u=v" splits at
        // the first '=' into a→u=v, "noeq" without '=' and "=7" without key are skipped, "c="
        // gives c→"", and the unclosed "{d=4" is dropped.
        Map<?, ?> m = DeviceUtils.parseBraceMap(" {b = 2 }x{a=u=v}{noeq}{=7}{c=}{d=4");
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(m.keySet()));
        assertEquals(Arrays.asList("2", "u=v", ""), new ArrayList<>(m.values()));
        // null and blank input give an empty map rather than an exception.
        assertTrue(DeviceUtils.parseBraceMap(null).isEmpty());
        assertTrue(DeviceUtils.parseBraceMap("  ").isEmpty());
    }

    @Test
    public void positiveAdbDelayShowsBannersThatManySecondsAfterInstall() throws Exception {
        params("{\"ad_config\":\"{adb_delay=3600}\",\"ad_pubids\":\"{gadb=ca-banner}\"}");
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, launcher()).setup();
        ViewGroup area = menu.get().findViewById(R.id.ad_area);
        assertEquals(0, area.getChildCount()); // installed just now
        // An install time two hours back (7,200,000 ms) is past the 3600 s delay, so the pause and
        // resume below should add the banner.
        PreferenceManager.getDefaultSharedPreferences(menu.get()).edit()
                .putLong("installtimestamp", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
        menu.pause().resume();
        assertEquals(1, area.getChildCount());
        menu.pause().stop().destroy();
    }

    @Test
    public void eachCounterFiresAtItsCountAndHouseAdsAlternateWithAdServices() throws Exception {
        AdHost.playStoreAndNetwork();
        params("{\"ad_config\":\"{success_count=3}{fail_count=0}{pause_count=2}\","
                + "\"ad_fill\":\"{pname=com.other.game}{img=a.png}{execount=-1}\"}");
        Activity menu = Robolectric.buildActivity(MenuActivity.class, launcher()).setup().get();
        List<Integer> shown = new ArrayList<>();
        // Each round counts one success, one fail and one pause; the while loop drains every
        // launch, so a round that started two activities would appear twice in shown.
        for (int i = 1; i <= 4; i++) {
            AdManager.onSuccessAd(menu);
            AdManager.onFailAd(menu);
            AdManager.onPauseAd(menu);
            // Expected trace: pause reaches 2 in round 2 (house ad). Success reaches 3 in round 3
            // and takes the ad services' turn, which launches nothing. Pause reaches 2 again in
            // round 4 (house ad), so the pause counter starts over after firing.
            shadowOf(Looper.getMainLooper()).idle();
            while (shadowOf(menu).getNextStartedActivity() != null) shown.add(i);
        }
        // pause at 2: house ad; success at 3: the ad services' turn; pause at 4: house ad; fail_count 0: never
        assertEquals(Arrays.asList(2, 4), shown);
    }

    @Test
    public void defaultHouseAdsGoRoundTheAppListAgain() throws Exception {
        Field loop = ApplicationListener.class.getDeclaredField("loopIndex");
        loop.setAccessible(true);
        // Resets the rotation index, so the first pick is the first app whatever earlier tests
        // left.
        loop.set(null, 0);
        Activity menu = Robolectric.buildActivity(MenuActivity.class, launcher()).setup().get();
        List<AppAd> apps = new ArrayList<>();
        for (String pname : new String[] {"com.ads.one", "com.ads.two"}) {
            AppAd ad = new AppAd();
            ad.packageName = pname;
            ad.iconUrl = "http://ads.example/" + pname + "_ic.png";
            apps.add(ad);
        }
        AdHost.app().setAppList(apps);
        List<Object> picked = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            picked.add(AdHost.app().selectFullScreenImage(menu, new HashMap(), i, true).get("pname"));
        // Three picks over two apps go one, two and then back to one, so the index wraps at the
        // list's end.
        assertEquals(Arrays.asList("com.ads.one", "com.ads.two", "com.ads.one"), picked);
    }
}
