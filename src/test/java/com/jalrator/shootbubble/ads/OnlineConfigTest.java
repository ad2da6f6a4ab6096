/*
 * Checks that delivering new online parameters rewrites the AdConstants settings and rebuilds the
 * banner of the resumed menu at once, without a lifecycle change. A screen paused before delivery
 * keeps its empty ad area. A second delivery replaces the banner's unit id, and a key it leaves
 * out keeps its earlier value.
 */
package com.jalrator.shootbubble.ads;

import static com.jalrator.shootbubble.ads.AdHost.launcher;
import static com.jalrator.shootbubble.ads.AdHost.params;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.SelectLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {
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
    public void newParametersChangeTheSettingsAndReloadTheOpenBanners() throws Exception {
        // SelectLevel is paused before any parameters arrive, so it shows what a delivery does to
        // a screen that is not in front.
        ActivityController<SelectLevel> paused = Robolectric.buildActivity(SelectLevel.class).setup().pause();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, launcher()).setup();
        ViewGroup area = menu.get().findViewById(R.id.ad_area);
        assertEquals(0, area.getChildCount()); // adb_delay 0: no banner

        params("{\"ad_config\":\"{adb_delay=-1}{success_count=4}\",\"ad_pubids\":\"{gadb=ca-one}\","
                + "\"sdk_config\":\"{iad_style=5}{fad_style=1}\"}");
        assertEquals(-1, AdConstants.AD_ADB_DELAY_CONFIG);
        assertEquals(4, AdConstants.AD_SUCCESS_COUNT_CONFIG);
        assertEquals(2, AdConstants.FEATURE_IAD_STYLE_CONFIG); // iad_style taken modulo 3
        assertEquals(1, AdConstants.FEATURE_FAD_STYLE_CONFIG);
        assertEquals("ca-one", ((AdView) area.getChildAt(0)).getAdUnitId());
        // Only the resumed menu is expected to reload; the paused screen's area stays empty.
        assertEquals(0, ((ViewGroup) paused.get().findViewById(R.id.ad_area)).getChildCount());

        params("{\"ad_config\":\"{adb_delay=-1}\",\"ad_pubids\":\"{gadb=ca-two}\"}");
        // Still one child after the second delivery, so the old banner is replaced rather than a
        // second one added.
        assertEquals(1, area.getChildCount());
        assertEquals("ca-two", ((AdView) area.getChildAt(0)).getAdUnitId());
        assertEquals(4, AdConstants.AD_SUCCESS_COUNT_CONFIG); // a missing key keeps the value
        menu.pause().stop().destroy();
    }
}
