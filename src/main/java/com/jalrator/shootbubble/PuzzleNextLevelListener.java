package com.jalrator.shootbubble;

import android.view.View;

class PuzzleNextLevelListener implements View.OnClickListener {
	
	final PuzzleBubble owner;
	
	PuzzleNextLevelListener(final PuzzleBubble owner) {
		
		super();
		
		this.owner = owner;				
	}
	
	@Override
	public void onClick(View view) {
		owner.soundPlayer.playSound(9);
		owner.pauseView.setVisibility(View.GONE);
		owner.gameThread.loadLevel(owner.gameThread.getCurrentLevel());
		owner.gameThread.setGameState(1);
	}
}
