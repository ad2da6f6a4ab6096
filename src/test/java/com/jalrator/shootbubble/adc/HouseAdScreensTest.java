/*
 * Exercises the three house ad screens and what each leaves behind. A small PNG is written into
 * AppSettings.cacheDir under the md5 hex of the image URL, as a cached ad image, so
 * AdMainActivity, PortInterstitialActivity and FullscreenAdActivity load it from disk. Each screen
 * is closed a different way (tap, timeout, cancel view, back key), and the test then checks
 * finishing, the store intent, the saved yes/no/back triples and the logged event with its action.
 */
package com.jalrator.shootbubble.adc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.adc.activities.AdMainActivity;
import com.jalrator.shootbubble.adc.activities.FullscreenAdActivity;
import com.jalrator.shootbubble.adc.activities.PortInterstitialActivity;
import com.jalrator.shootbubble.adc.util.BitmapCache;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.ads.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Properties;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseAdScreensTest {
    /**
     * The cache key is the md5 hex of this string, so the file written below and the in-memory
     * entry share one name.
     */
    private static final String URL = "http://ads.example/images/one_fsport.png";

    @After
    public void dropCachedImage() {
        // Clears the in-memory bitmap for this URL so a later test decodes from disk afresh
        // instead of reusing this one.
        BitmapCache.putBitmap(BitmapCache.md5Hex(URL), null);
    }

    @Test
    public void screensShowTheirImageRecordTheAnswerAndOpenTheStorePage() throws Exception {
        HouseAdHost.playStoreAndNetwork();
        MenuActivity menu = HouseAdHost.menu();
        // the image as the ad data service cached it: a file, not yet in memory
        BufferedImage png = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        png.setRGB(3, 5, 0x3366cc);
        ImageIO.write(png, "png", new File(AppSettings.cacheDir, BitmapCache.md5Hex(URL)));

        // full screen ad with the cached image: a tap outside the close area is a yes and opens the store page
        AdMainActivity main = Robolectric.buildActivity(AdMainActivity.class,
                AdMainActivity.createIntent(menu, "com.ads.one", URL, 0)).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bmp = ((BitmapDrawable) layout.getChildAt(0).getBackground()).getBitmap();
        // Reading from an ARGB_8888 bitmap adds full alpha: 0x3366cc reads back as 0xff3366cc, and
        // an untouched pixel as opaque black.
        assertEquals(0xff3366cc, bmp.getPixel(3, 5));
        assertEquals(0xff000000, bmp.getPixel(0, 0));
        // An UP at (160, 400) falls outside the close area; it records yes, finishes and starts
        // the store intent aimed at the Play Store package.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 400, 0));
        assertTrue(main.isFinishing());
        Intent store = HouseAdHost.opened(main);
        assertEquals("market://details?id=com.ads.one", store.getDataString());
        assertEquals(HouseAdHost.STORE, store.getComponent().getPackageName());

        // with a drawable, it closes itself after its duration
        AdMainActivity auto = Robolectric.buildActivity(AdMainActivity.class, AdMainActivity.createIntent(
                menu, "com.ads.two", String.valueOf(R.drawable.adcommon_full_b), 3000)).setup().get();
        layout = (ViewGroup) ((ViewGroup) auto.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.adcommon_full_b,
                shadowOf(layout.getChildAt(0).getBackground()).getCreatedFromResId());
        // Three seconds match the 3000 ms duration passed in; closing this way logs auto and
        // counts no answer, hence "0,0,0" below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(auto.isFinishing());

        // portrait interstitial: the cancel image shows after the duration and answers no
        PortInterstitialActivity port = Robolectric.buildActivity(PortInterstitialActivity.class,
                PortInterstitialActivity.createIntent(menu, "com.ads.three", URL, 8)).setup().get();
        ImageView image = (ImageView) port.findViewById(0x65);
        // assertSame shows the interstitial reuses the bitmap the first screen placed in
        // BitmapCache instead of decoding the file again.
        assertSame(bmp, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // After one second of looper time, the third child of the image's parent is clicked as the
        // cancel view, which records no.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) image.getParent()).getChildAt(2).performClick();
        assertTrue(port.isFinishing());

        // landscape interstitial: back answers back
        FullscreenAdActivity full = Robolectric.buildActivity(FullscreenAdActivity.class,
                FullscreenAdActivity.createIntent(menu, "com.ads.four", URL, 0, true)).setup().get();
        // The landscape screen shares the same cached bitmap, and the back key records back.
        assertSame(bmp, ((BitmapDrawable) ((ImageView) full.findViewById(122)).getDrawable()).getBitmap());
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(full.isFinishing());

        // Each package's triple reflects only its own close: yes for one, nothing for two, no for
        // three, back for four.
        Properties answers = DeviceUtils.loadProperties(HouseAdHost.app());
        assertEquals("1,0,0", answers.getProperty("com.ads.one"));
        assertEquals("0,0,0", answers.getProperty("com.ads.two"));
        assertEquals("0,1,0", answers.getProperty("com.ads.three"));
        assertEquals("0,0,1", answers.getProperty("com.ads.four"));
        // The event name differs by screen: full_event for AdMainActivity, iad_event for the
        // portrait interstitial, fill_event for the landscape one.
        assertTrue(HouseAdHost.logged("full_event", "com.ads.one", "yes"));
        assertTrue(HouseAdHost.logged("full_event", "com.ads.two", "auto"));
        assertTrue(HouseAdHost.logged("iad_event", "com.ads.three", "no"));
        assertTrue(HouseAdHost.logged("fill_event", "com.ads.four", "back"));
    }
}
