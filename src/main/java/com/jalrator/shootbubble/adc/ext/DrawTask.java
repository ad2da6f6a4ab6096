/*
 * Wraps the engine's frame draw as a Runnable for handler posting.
 */
package com.jalrator.shootbubble.adc.ext;

class DrawTask implements Runnable {
	final WallpaperEngine engine;

	DrawTask(WallpaperEngine engine) {
		this.engine = engine;
	}

	public void run() {
		engine.drawFrame();
	}

}
