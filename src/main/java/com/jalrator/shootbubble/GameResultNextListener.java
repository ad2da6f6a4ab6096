package com.jalrator.shootbubble;

import android.view.View;

class GameResultNextListener implements View.OnClickListener {
	
	final GameResultRunnable2 result;
	
	GameResultNextListener(final GameResultRunnable2 result) {
		
		super();
		
		this.result = result;
	}
	
	@Override
	public void onClick(View view) {
		result.owner.soundPlayer.playSound(9);
		result.owner.gameOverView.setVisibility(View.GONE);
		result.owner.gameThread.loadLevel(result.owner.gameThread.getCurrentLevel() + 1);
		result.owner.gameThread.setGameState(1);
	}
}
