/*
 * Handles the replay button of the arcade pause menu. It plays sound 9, hides the pause view and
 * lays out the current level again from its start. It then sets the game playing, which restarts
 * the frame loop.
 */
package com.jalrator.shootbubble;

import android.view.View;

import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

class ArcadeReplayListener implements View.OnClickListener {
	
	final ArcadeBubble owner;
	
	ArcadeReplayListener(final ArcadeBubble owner) {
		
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
