/*
 * Loads ten fixed game sounds into one SoundPool and plays them by index, scaled to the current
 * music-stream volume. Listeners call playSound(9) for button clicks. After release, the pool,
 * table and context are null, so a later playSound call fails.
 */
package com.jalrator.shootbubble;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

	Context context;
	private SoundPool soundPool;
	
	private int[] soundIds;

	public SoundPlayer(Context context) {
		this.context = context;
		// At most four sounds play at once, on the music stream, so the media volume keys control
		// them.
		this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		
		// The array position is the index that callers pass to playSound, from 0 to 9. Any other
		// index throws ArrayIndexOutOfBoundsException.
		this.soundIds = new int[10];
		this.soundIds[0] = this.soundPool.load(context, R.raw.applause, 1);
		this.soundIds[1] = this.soundPool.load(context, R.raw.lose, 1 );
		this.soundIds[2] = this.soundPool.load(context, R.raw.launch, 1);
		this.soundIds[3] = this.soundPool.load(context, R.raw.destroy_group, 1);
		this.soundIds[4] = this.soundPool.load(context, R.raw.rebound, 1);
		this.soundIds[5] = this.soundPool.load(context, R.raw.stick, 1);
		this.soundIds[6] = this.soundPool.load(context, R.raw.hurry, 1);
		this.soundIds[7] = this.soundPool.load(context, R.raw.newroot_solo, 1);
		this.soundIds[8] = this.soundPool.load(context, R.raw.noh, 1);
		this.soundIds[9] = this.soundPool.load(context, R.raw.btn_pressed, 1);
	}
	
	public final void release() {
		this.soundIds = null;
		this.context = null;
		soundPool.release();
		this.soundPool = null;
	}

	public final void playSound(int i) {
		AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// This turns the stream level into the 0 to 1 range that SoundPool expects. For example,
		// level 5 of 15 gives about 0.33 on both channels.
		volume /= maxVolume;
		// loop mode: 0 will play the sound once; -1 will play the sound repeatedly
		soundPool.play(soundIds[i], volume, volume, 1, 0, 1.0f);
	}

}
