/*
 * Closes the puzzle pause overlay on a tap, after playing the click sound, and lets the game
 * thread continue the level.
 */
package com.jalrator.shootbubble;

import android.view.View;

class PuzzleResumeListener implements View.OnClickListener {
	
	final PuzzleBubble owner;
	
	PuzzleResumeListener(final PuzzleBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		owner.soundPlayer.playSound(9);
		owner.pauseView.setVisibility(View.GONE);
		owner.gameThread.resumeLevel();
	}
}
