package com.jalrator.shootbubble.adc.ext;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper: its engine, WallpaperEngine, draws wallpaper_bg frame by frame.
 */
public class GameForLiveWallpaper extends WallpaperService {
	static int width;
	static int height;
	final Handler handler = new Handler();

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
}
