/*
 * Click listener that plays sound 9 on its PuzzleBubble owner and then finishes that activity.
 */
package com.jalrator.shootbubble;

import android.view.View;

class PuzzleExitListener implements View.OnClickListener {
	
	final PuzzleBubble owner;
	
	PuzzleExitListener(final PuzzleBubble owner) {
		
		super();
		
		this.owner = owner;		
	}
	
	@Override
	public void onClick(View view) {
		owner.soundPlayer.playSound(9);
		owner.finish();
	}
}
