/*
 * Binder that gives bound clients the BgMusic instance through getService.
 */
package com.jalrator.shootbubble;

import android.os.Binder;

public class BgMusicBinder extends Binder {
	
	final BgMusic music;
	
	public BgMusicBinder(final BgMusic music) {
		
		super();
		
		this.music = music;
		
	}
	
	BgMusic getService() {
		return this.music;
	}

}
