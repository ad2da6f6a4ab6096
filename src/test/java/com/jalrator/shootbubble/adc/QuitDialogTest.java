/*
 * Drives the menu's back-press dialog through Robolectric and checks where each of its controls
 * leads. The back helper presses back, takes the newest dialog and requires it to be showing, so
 * every step works on a fresh dialog. The panel helper reaches siblings of the view with id 40 by
 * their index in the shared parent. The single test runs in order: house-ad parameters are set
 * before the menu is built, then no, icon, image and more are each tried, and yes comes last.
 */
package com.jalrator.shootbubble.adc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.adc.activities.MoreAppsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {

    /**
     * Each call goes through onBackPressed again, so a dialog dismissed by an earlier click is
     * never reused. The assertion fails the test if back showed nothing.
     */
    private static Dialog back(MenuActivity menu) {
        menu.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * Indices count within the parent of view 40. The test uses 0 for more, 2 for the image and 4
     * for yes, so a change to that layout order changes which control gets clicked.
     */
    private static View panel(Dialog d, int child) {
        return ((ViewGroup) d.findViewById(40).getParent()).getChildAt(child);
    }

    @Test
    public void backShowsTheQuitDialogAndEachButtonDoesItsPart() throws Exception {
        HouseAdHost.playStoreAndNetwork();
        // ad_msg maps a package to the name shown beside the icon, and ad_interstitial names the
        // package the image opens; the assertions below check both.
        HouseAdHost.params("{\"ad_msg\":\"{com.msg.game=Msg Game}\",\"ad_interstitial\":\"{pname=com.gal.game}\"}");
        MenuActivity menu = HouseAdHost.menu();

        Dialog d = back(menu);
        assertEquals("Msg Game", ((TextView) ((ViewGroup) d.findViewById(40)).getChildAt(1)).getText().toString());
        d.findViewById(100).performClick(); // no
        assertFalse(d.isShowing());
        assertFalse(menu.isFinishing());

        back(menu).findViewById(40).performClick(); // icon
        Intent page = HouseAdHost.opened(menu);
        assertEquals("market://details?id=com.msg.game", page.getDataString());
        assertEquals(HouseAdHost.STORE, page.getComponent().getPackageName());

        panel(back(menu), 2).performClick(); // image
        assertEquals("market://details?id=com.gal.game", HouseAdHost.opened(menu).getDataString());

        panel(back(menu), 0).performClick(); // more, no app list: a store page of a listed app
        page = HouseAdHost.opened(menu);
        assertTrue(page.getDataString(), page.getDataString().matches(
                "https://play.google.com/store/apps/details\\?id=com.(msg|gal).game"));
        assertTrue(HouseAdHost.logged("more_event", null, "list[-1]"));

        // Once an app list is set, the label takes the list entry's name instead of the ad_msg
        // one, and more opens the list activity instead of a store page.
        HouseAdHost.app().setAppList(Arrays.asList(HouseAdHost.ad("com.list.game", "List Game")));
        d = back(menu);
        assertEquals("List Game", ((TextView) ((ViewGroup) d.findViewById(40)).getChildAt(1)).getText().toString());
        panel(d, 0).performClick(); // more, with the app list
        assertEquals(MoreAppsListActivity.class.getName(), HouseAdHost.opened(menu).getComponent().getClassName());

        // Yes is clicked last because it finishes the menu activity that every earlier step
        // reuses.
        panel(back(menu), 4).performClick(); // yes
        assertTrue(menu.isFinishing());
        assertTrue(HouseAdHost.logged("quit_event", null, "yes"));
    }
}
