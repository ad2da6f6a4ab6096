package com.jalrator.shootbubble;

import android.view.View;

class GameResultRestartListener implements View.OnClickListener {
	
	final GameResultRunnable2 result;
	
	GameResultRestartListener(final GameResultRunnable2 result) {
		
		super();
		
		this.result = result;
	}
	
	@Override
	public void onClick(View view) {
		// Remove gameover view and start current level
		result.owner.soundPlayer.playSound(9);
		result.owner.gameOverView.setVisibility(View.GONE);
		result.owner.gameThread.loadLevel(result.owner.gameThread.getCurrentLevel());
		result.owner.gameThread.setGameState(1);
	}
}
