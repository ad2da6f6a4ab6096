/*
 * Checks the more-apps screen. After the store, network and menu are set up, app and promo lists
 * are stored on the application, AdManager.showMoreApps starts MoreAppsListActivity, and the test
 * builds that activity from the captured intent. List rows show numbered names and open the app's
 * store page on click, while the featured gallery has one navigation dot per promo app, moves the
 * selected dot with its selection and opens the selected promo's page.
 */
package com.jalrator.shootbubble.adc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.adc.activities.MoreAppsListActivity;
import com.jalrator.shootbubble.adc.widget.AutoAdGallery;
import com.jalrator.shootbubble.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private static int dot(LinearLayout dots, int i) {
        // Returns the resource id the i-th dot's drawable came from, which tells a selected dot
        // from a normal one.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void moreAppsListsTheAppsAndTheFeaturedGalleryWithItsDots() {
        HouseAdHost.playStoreAndNetwork();
        MenuActivity menu = HouseAdHost.menu();
        HouseAdHost.app().setAppList(Arrays.asList(HouseAdHost.ad("com.one.game", "One"), HouseAdHost.ad("com.two.game", "Two")));
        HouseAdHost.app().setPromoList(Arrays.asList(HouseAdHost.ad("com.p1.game", "P1"), HouseAdHost.ad("com.p2.game", "P2"),
                HouseAdHost.ad("com.p3.game", "P3")));

        AdManager.showMoreApps(menu);
        Intent started = HouseAdHost.opened(menu);
        assertEquals(MoreAppsListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MoreAppsListActivity> controller =
                Robolectric.buildActivity(MoreAppsListActivity.class, started).setup().visible();
        MoreAppsListActivity more = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = more.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second app, and its name carries its 1-based number: "2. Two".
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2. Two", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Clicking that row opens the market page of com.two.game.
        list.performItemClick(row, 1, 1);
        assertEquals("market://details?id=com.two.game", HouseAdHost.opened(more).getDataString());

        AutoAdGallery gallery = (AutoAdGallery) more.findViewById(R.id.gallery);
        LinearLayout dots = (LinearLayout) more.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Three promo apps give three dots, with the first one selected at start.
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.adcommon_dot_selected, dot(dots, 0));
        assertEquals(R.drawable.adcommon_dot_normal, dot(dots, 1));

        gallery.setSelection(1); // the next featured app
        // Idling lets the selection change reach the dots before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.adcommon_dot_normal, dot(dots, 0));
        assertEquals(R.drawable.adcommon_dot_selected, dot(dots, 1));
        // Clicking the selected gallery item opens the page of the second promo app.
        gallery.performItemClick(gallery.getSelectedView(), 1, 1);
        assertEquals("market://details?id=com.p2.game", HouseAdHost.opened(more).getDataString());
        controller.destroy(); // stops the gallery's refresh timer
    }
}
