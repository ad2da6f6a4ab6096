/*
 * Opens SelectLevel in arcade mode by passing 2 as the "mode" extra, then plays the click sound.
 * Puzzle mode uses 1 instead.
 */
package com.jalrator.shootbubble;

import android.content.Intent;
import android.view.View;

class MenuArcadeListener implements View.OnClickListener {
	
	final MenuActivity owner;
	
	MenuArcadeListener(final MenuActivity owner) {
		
		super();
		
		this.owner = owner;
	}
	
    public void onClick(View v) {
    	// Arcade mode
    	Intent intent = new Intent( owner.getBaseContext(), SelectLevel.class);
		intent.putExtra("mode", 2); // Arcade mode
		owner.startActivity(intent);
		// Index 9 is the button sound in SoundPlayer's table.
		owner.soundPlayer.playSound(9);
    }
}
