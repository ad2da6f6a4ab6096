/*
 * Switch listener that saves the background-music preference and then resumes or pauses the
 * owner's bgMusic to match.
 */
package com.jalrator.shootbubble;

import android.widget.CompoundButton;

class ArcadeMusicSwitchListener implements CompoundButton.OnCheckedChangeListener {
	
	final ArcadeBubble owner;
	
	ArcadeMusicSwitchListener(final ArcadeBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		GamePrefs.getInstance(owner).setBgMusic(isChecked);
		// The preference is saved even when bgMusic is null. In that case only playback is
		// skipped.
		if ( isChecked ) {
			if ( this.owner.bgMusic != null ) {
				this.owner.bgMusic.resumePlayback();
			}
		} else {
			if (this.owner.bgMusic != null ) {
				this.owner.bgMusic.pausePlayback();
			}
		}
	}
}
