/*
 * Forwards MediaPlayer errors to BgMusic.onError, passing the music's own player field rather than
 * the mp argument.
 */
package com.jalrator.shootbubble;

import android.media.MediaPlayer;

class BgMusicErrorListener implements MediaPlayer.OnErrorListener {
	
	final BgMusic music;
	
	BgMusicErrorListener(final BgMusic music) {
		
		super();
		
		this.music = music;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.music.onError(this.music.player, what, extra);
		// Returning true tells MediaPlayer the error was handled, so its completion listener is
		// not invoked.
		return true;
	}
}
