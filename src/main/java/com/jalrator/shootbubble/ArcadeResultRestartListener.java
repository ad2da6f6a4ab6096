/*
 * Handles the restart button of the arcade result view. It reloads the current level, so the board
 * returns to its starting rows, shots return to 0 and par is recomputed. setState(STATE_PLAYING)
 * then restarts the frame loop.
 */
package com.jalrator.shootbubble;

import android.view.View;

import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

class ArcadeResultRestartListener implements View.OnClickListener {
	
	final ArcadeResultRunnable result;
	
	ArcadeResultRestartListener(final ArcadeResultRunnable result) {
		
		super();
		
		this.result = result;
	}
	
	@Override
	public void onClick(View view) {
		// Remove gameover view and start current level
		result.owner.soundPlayer.playSound(9);
		result.owner.gameOverView.setVisibility(View.GONE);
		result.owner.gameThread.setLevel(result.owner.gameThread.getCurrentLevel());
		result.owner.gameThread.setState(PuzzleGameThread.STATE_PLAYING);
	}
}
