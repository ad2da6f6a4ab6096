/*
 * Opens SelectLevel in puzzle mode by passing 1 as the "mode" extra, then plays the click sound.
 * Arcade mode uses 2 instead.
 */
package com.jalrator.shootbubble;

import android.content.Intent;
import android.view.View;

class MenuPuzzleListener implements View.OnClickListener {
	
	final MenuActivity owner;
	
	MenuPuzzleListener(final MenuActivity owner) {
		
		super();
		
		this.owner = owner;
	}
	
    public void onClick(View v) {
    	// Puzzle mode
    	Intent intent = new Intent( owner.getBaseContext(), SelectLevel.class);
		intent.putExtra("mode", 1); // Puzzle mode
		owner.startActivity(intent);
		owner.soundPlayer.playSound(9);
    }
}
