/*
 * Robolectric test of app start. It checks that the Application is ApplicationListener, then
 * builds MenuActivity with the package's launch intent. It expects the menu to hold the puzzle,
 * arcade, music and ad area views.
 */
package com.jalrator.shootbubble;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalrator.shootbubble.ads.ApplicationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentStartsTheMenu() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationListener);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the views are looked up.
        Activity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        assertNotNull(menu.findViewById(R.id.puzzle));
        assertNotNull(menu.findViewById(R.id.arcade));
        assertNotNull(menu.findViewById(R.id.bg_music));
        assertNotNull(menu.findViewById(R.id.ad_area));
    }
}
