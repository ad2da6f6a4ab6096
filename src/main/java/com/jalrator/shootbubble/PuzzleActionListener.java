package com.jalrator.shootbubble;

import android.view.View;

class PuzzleActionListener implements View.OnClickListener {
	
	final PuzzleBubble owner;
	
	PuzzleActionListener(final PuzzleBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		this.owner.showPauseMenu();
	}
}
