/*
 * Checks the live wallpaper and the home-screen widget from the outside. The wallpaper test finds
 * the service through the WallpaperService intent, then gives an engine a proxy SurfaceHolder
 * whose lockCanvas draws into a 60x100 bitmap and counts frames. It checks the centre pixel and
 * that frames keep coming while the wallpaper is visible and stop once it is hidden. The widget
 * test builds a widget from its provider and layout and clicks its button to see which activity
 * starts. Native graphics mode makes pixel reads reflect what was actually drawn.
 */
package com.jalrator.shootbubble.adc.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperAndWidgetTest {

    @Test
    public void wallpaperDrawsItsBackgroundWhileVisible() {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> wallpapers = app.getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0);
        // Only the first matching service is checked.
        assertEquals(GameForLiveWallpaper.class.getName(), wallpapers.get(0).serviceInfo.name);

        GameForLiveWallpaper service = Robolectric.buildService(GameForLiveWallpaper.class).create().get();
        // The host gives the engine no surface: hand it one that draws into a bitmap.
        Bitmap screen = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        int[] frames = {0};
        // lockCanvas returns a canvas over screen and counts the call; every other method returns
        // null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        frames[0]++;
                        return new Canvas(screen);
                    }
                    return null;
                });
        // The anonymous subclass overrides getSurfaceHolder, so the engine draws through the
        // proxy.
        WallpaperEngine engine = new WallpaperEngine(service) {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };
        // onCreateEngine is only checked for its type; the engine driven below is the one built
        // above.
        assertTrue(service.onCreateEngine() instanceof WallpaperEngine);

        engine.onSurfaceChanged(holder, 0, 60, 100);
        engine.onVisibilityChanged(true);
        // The engine must paint this opaque colour at the centre point 30,50 as soon as it becomes
        // visible.
        assertEquals(0xFF1A237E, screen.getPixel(30, 50));
        int shown = frames[0];
        // 100 ms of main-looper time must add at least one frame, so redraws are posted again
        // while the wallpaper is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(frames[0] > shown);

        engine.onVisibilityChanged(false);
        int hidden = frames[0];
        // After hiding, 200 ms of looper time must add no frames: the posted redraws have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(hidden, frames[0]);
    }

    @Test
    public void widgetButtonStartsTheLauncherActivity() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider for a new widget with this layout; getViewFor returns the
        // view the click is made on.
        int id = widgets.createWidget(GameForWidgetProvider.class, R.layout.adcommon_widget);
        View widget = widgets.getViewFor(id);
        widget.findViewById(R.id.launcher_btn).performClick();
        // The click shows up as a started activity, which must be MenuActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
    }
}
