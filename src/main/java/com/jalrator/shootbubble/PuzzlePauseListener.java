/*
 * Forwards a tap on the puzzle pause control to the owning PuzzleBubble's showPauseMenu.
 */
package com.jalrator.shootbubble;

import android.view.View;

class PuzzlePauseListener implements View.OnClickListener {
	
	final PuzzleBubble owner;
	
	PuzzlePauseListener(final PuzzleBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		this.owner.showPauseMenu();
	}
}
