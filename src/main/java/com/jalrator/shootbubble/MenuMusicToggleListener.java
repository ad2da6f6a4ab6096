/*
 * Switch listener that plays sound 9 and saves the background-music preference. It does not start
 * or stop any music player itself.
 */
package com.jalrator.shootbubble;

import android.widget.CompoundButton;

class MenuMusicToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final MenuActivity owner;
	
	MenuMusicToggleListener(final MenuActivity owner) {
		
		super();
		
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	this.owner.soundPlayer.playSound(9);
    	GamePrefs prefs = GamePrefs.getInstance(this.owner);
    	prefs.setBgMusic(isChecked);
    }
	
}
