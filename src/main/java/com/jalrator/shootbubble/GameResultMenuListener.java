package com.jalrator.shootbubble;

import android.view.View;

class GameResultMenuListener implements View.OnClickListener {
	
	final GameResultRunnable2 result;
	
	GameResultMenuListener(final GameResultRunnable2 result) {
		
		super();
		
		this.result = result;
	}
	
	@Override
	public void onClick(View view) {
		result.owner.soundPlayer.playSound(9);
		result.owner.finish();
	}
}
