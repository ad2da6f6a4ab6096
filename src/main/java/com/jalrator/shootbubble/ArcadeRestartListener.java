package com.jalrator.shootbubble;

import android.view.View;

class ArcadeRestartListener implements View.OnClickListener {
	
	final ArcadeBubble owner;
	
	ArcadeRestartListener(final ArcadeBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		owner.soundPlayer.playSound(9);
		owner.pauseView.setVisibility(View.GONE);
		owner.gameThread.restartLevel();
	}
}
