/*
 * Robolectric tests that run the game's screens through the ad layer and check which banner view
 * lands in the ad_area container or which activity the ad layer starts. Each test writes online
 * parameters with params, builds activities with Robolectric, and reads results through two
 * helpers. banner gives the lone child of ad_area. started drains the main looper and then takes
 * the next started intent. setUp saves the ad statics before installing the market, network and
 * music service, and tearDown puts them back, so counters and loaded ads from one test do not
 * reach the next.
 */
package com.jalrator.shootbubble.ads;

import static com.jalrator.shootbubble.ads.AdHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.monetization.IMBanner;
import com.jalrator.shootbubble.ArcadeBubble;
import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.PuzzleBubble;
import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.SelectLevel;
import com.jalrator.shootbubble.adc.activities.AdMainActivity;
import com.jalrator.shootbubble.adc.activities.FullscreenAdActivity;
import com.jalrator.shootbubble.adc.activities.PortInterstitialActivity;
import com.jalrator.shootbubble.adc.util.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdBannerAndInterstitialTest {
    /**
     * JUnit builds a fresh test instance for each test method, so the saved map never mixes values
     * from two tests.
     */
    private final AdHost host = new AdHost();

    @Before
    public void setUp() throws Exception {
        // save runs first, so that restore later brings back the values from before this test's
        // parameters, and so that the four counters start from 0.
        host.save();
        playStoreAndNetwork();
    }

    @After
    public void tearDown() throws Exception {
        host.restore();
    }

    /**
     * Gives null both for an empty area and for an area with more than one child, so each
     * instanceof check fails in either case.
     */
    private static Object banner(Activity a) {
        ViewGroup area = a.findViewById(R.id.ad_area);
        return area.getChildCount() == 1 ? area.getChildAt(0) : null;
    }

    private static String started(Activity a) {
        // Ad answers and launches are posted to the main looper; without idling first, a launch
        // posted after the triggering call would not yet be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only launches
        // not already read.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void bannerInEveryAdArea() throws Exception {
        // With adb_delay=-1 the banner is expected at once, and the gadb value is expected as the
        // AdView's unit id.
        params("{\"ad_config\":\"{adb_delay=-1}\",\"ad_pubids\":\"{gadb=ca-banner}{imid=im-key}\"}");
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, launcher()).setup();
        assertTrue(banner(menu.get()) instanceof AdView);
        assertEquals("ca-banner", ((AdView) banner(menu.get())).getAdUnitId());
        // Each screen is paused before the next one is built, as when the player moves on, so only
        // one activity at a time is resumed.
        menu.pause();
        for (Class<? extends Activity> c : new Class[] {SelectLevel.class, PuzzleBubble.class, ArcadeBubble.class}) {
            ActivityController<? extends Activity> next = Robolectric.buildActivity(c).setup();
            assertTrue(c.getSimpleName(), banner(next.get()) instanceof AdView);
            next.pause();
        }
        // These parameters arrive while the menu is paused; on resume the test expects an IMBanner
        // where the AdView was.
        params("{\"ad_config\":\"{adb_delay=-1}\",\"ad_pubids\":\"{gadb=ca-banner}{imid=im-key}\",\"ad_opt\":\"{admob=0}\"}");
        menu.resume();
        assertTrue(banner(menu.get()) instanceof IMBanner);
        menu.pause().stop().destroy();
    }

    @Test
    public void successFailAndPauseCountedToHouseAdsOrAdServices() throws Exception {
        String fill = "\"ad_fill\":\"{pname=com.other.game}{img=http://ads.example/x.png}{execount=-1}\"";
        // success_count=1 fires on the first win, fail_count=2 on the second loss, and
        // pause_count=1 on every back press. The shared turn then decides between a house ad and
        // the ad services.
        String common = "\"ad_config\":\"{success_count=1}{fail_count=2}{pause_count=1}\",\"ad_pubids\":\"{imid=im-key}\"," + fill;
        params("{" + common + "}");
        // The house ad's image is put in the cache under the key derived from its URL, so the
        // house ad can be shown without a download.
        BitmapCache.putBitmap(BitmapCache.md5Hex("http://ads.example/x.png"), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Robolectric.buildActivity(MenuActivity.class, launcher()).setup();

        PuzzleBubble won = Robolectric.buildActivity(PuzzleBubble.class).setup().get();
        won.showResult(true, 3);
        assertEquals(AdMainActivity.class.getName(), started(won));

        PuzzleBubble lost = Robolectric.buildActivity(PuzzleBubble.class).setup().get();
        lost.showResult(false, 0);
        assertNull(started(lost)); // first fail: under fail_count=2
        AdManager.onFailAd(lost);
        assertNull(started(lost)); // at the count, second turn: InMobi asked, answers no fill
        // The test pins the fallbackMode value that the no-fill answer is expected to leave; the
        // mode's meaning is not checked here.
        assertEquals(3, AdManager.fallbackMode);

        // Adding fad_style=1 is expected to make the portrait house ad open
        // PortInterstitialActivity.
        params("{" + common + ",\"sdk_config\":\"{fad_style=1}\"}");
        PuzzleBubble paused = Robolectric.buildActivity(PuzzleBubble.class).setup().get();
        paused.onBackPressed();
        assertEquals(PortInterstitialActivity.class.getName(), started(paused));

        // The turn alternates across all counters: win gave a house ad, the second loss gave the
        // ad services, this back press a house ad. This extra pause hands the next turn to the ad
        // services, so the landscape back press below gets a house ad again.
        AdManager.onPauseAd(paused); // the ad services' turn
        // With the landscape qualifier and the same parameters, FullscreenAdActivity is expected
        // instead of the portrait activity.
        RuntimeEnvironment.setQualifiers("+land");
        PuzzleBubble land = Robolectric.buildActivity(PuzzleBubble.class).setup().get();
        land.onBackPressed();
        assertEquals(FullscreenAdActivity.class.getName(), started(land));
    }

    @Test
    public void launchInterstitialFromTheSecondStart() throws Exception {
        params("{\"ad_interstitial\":\"{pname=com.other.game}{img=x.png}{execount=-1}{duration=5}\"}");
        ActivityController<MenuActivity> first = Robolectric.buildActivity(MenuActivity.class, launcher()).setup();
        // One second of looper time lets any delayed launch run; on the first start none is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        InterstitialAd firstAd = AdManager.interstitialAd;
        first.pause().stop().destroy();

        MenuActivity second = Robolectric.buildActivity(MenuActivity.class, launcher()).setup().get();
        assertEquals(2, AdConstants.APP_START_COUNT);
        // The interstitial must be rebuilt for the new menu, so the ad held by the destroyed first
        // menu is not reused.
        assertNotSame(firstAd, AdManager.interstitialAd); // not kept with the destroyed menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent shown = shadowOf(second).getNextStartedActivity();
        assertEquals(AdMainActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("com.other.game", shown.getStringExtra("pname"));
        // The duration of 5 in the parameters is expected in the extra as 5000, seconds turned
        // into milliseconds.
        assertEquals(5000, shown.getIntExtra("duration", 0));
    }
}
