/*
 * Live wallpaper engine that repaints a background drawable about every 40 ms while visible.
 * Frames run on the wallpaper service's handler: drawFrame paints, then reposts DrawTask, and
 * visibility or surface events start or cancel that loop. The surface size is kept in static
 * fields on GameForLiveWallpaper and used as the drawable's bounds.
 */
package com.jalrator.shootbubble.adc.ext;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.jalrator.shootbubble.R;

/**
 * The engine that will manage the wallpaper.
 */
public class WallpaperEngine extends WallpaperService.Engine {
	final GameForLiveWallpaper wallpaper;
	// visible tracks whether we are currently visible. If the wallpaper
	// is not visible, we don't need to draw new frames.
	private boolean visible;
	private final Runnable drawRunnable = new DrawTask(this);

	public WallpaperEngine(GameForLiveWallpaper wallpaper) {
		// Engine is an inner class of WallpaperService, so its constructor must be called through
		// the enclosing instance.
		wallpaper.super();
		this.wallpaper = wallpaper;
	}

	/**
	 * Update the screen.
	 */
	final void drawFrame() {
		Canvas c = null;
		SurfaceHolder holder = null;
		try {
			holder = getSurfaceHolder();
			if (holder != null) {
				c = holder.lockCanvas(null);
				if (c != null) {
					synchronized (holder) {
						c.drawColor(Color.BLACK);
						c.save();
						Resources res = wallpaper.getResources();
						Drawable drawable = res
								.getDrawable(R.drawable.wallpaper_bg);
						drawable.setBounds(0, 0, GameForLiveWallpaper.width,
								GameForLiveWallpaper.height);
						drawable.draw(c);
						c.restore();
						c.save();
					}
				}
			}
			// Reschedule the next redraw
			wallpaper.handler.removeCallbacks(drawRunnable);
			// The removal just above leaves at most one queued frame, so repeated calls never
			// stack loops; 40 ms gives about 25 frames a second.
			if (visible) {
				wallpaper.handler.postDelayed(drawRunnable, 40);
			}
		} catch (Exception e) {
		} finally {
			// The canvas is posted only when one was locked, even if drawing threw.
			if (c != null)
				holder.unlockCanvasAndPost(c);
		}
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		setTouchEventsEnabled(false);
		super.onCreate(surfaceHolder);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// This frame is drawn before the new size is stored, so its bounds come from the previous
		// width and height.
		drawRunnable.run();
		GameForLiveWallpaper.width = width;
		GameForLiveWallpaper.height = height;
		super.onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		this.visible = false;
		wallpaper.handler.removeCallbacks(drawRunnable);
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		this.visible = visible;
		if (visible) {
			drawRunnable.run();
		} else {
			wallpaper.handler.removeCallbacks(drawRunnable);
		}
		super.onVisibilityChanged(visible);
	}

}
