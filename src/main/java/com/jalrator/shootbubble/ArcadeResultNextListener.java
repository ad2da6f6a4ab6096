/*
 * Handles the next button of the arcade result view. It hides that view, loads the level after the
 * current one and resumes play; setLevel wraps an index past the last level back to the first.
 */
package com.jalrator.shootbubble;

import android.view.View;

import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

class ArcadeResultNextListener implements View.OnClickListener {
	
	final ArcadeResultRunnable result;
	
	ArcadeResultNextListener(final ArcadeResultRunnable result) {
		
		super();
		
		this.result = result;
	}
	
	@Override
	public void onClick(View view) {
		result.owner.soundPlayer.playSound(9);
		result.owner.gameOverView.setVisibility(View.GONE);
		result.owner.gameThread.setLevel(result.owner.gameThread.getCurrentLevel() + 1);
		result.owner.gameThread.setState(PuzzleGameThread.STATE_PLAYING);
	}
}
