/*
 * Handles the replay button of the puzzle pause menu. It hides the pause view, lays out the
 * current level afresh with shots at 0, and sets the game playing again.
 */
package com.jalrator.shootbubble;

import android.view.View;

import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

class PuzzleReplayListener implements View.OnClickListener {
	
	final PuzzleBubble owner;
	
	PuzzleReplayListener(final PuzzleBubble owner) {
		
		super();
		
		this.owner = owner;				
	}
	
	@Override
	public void onClick(View view) {
		owner.soundPlayer.playSound(9);
		owner.pauseView.setVisibility(View.GONE);
		owner.gameThread.setLevel(owner.gameThread.getCurrentLevel());
		owner.gameThread.setState(PuzzleGameThread.STATE_PLAYING);
	}
}
