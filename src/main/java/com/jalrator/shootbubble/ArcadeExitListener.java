/*
 * Click listener that plays sound 9 on its ArcadeBubble owner and then finishes that activity.
 */
package com.jalrator.shootbubble;

import android.view.View;

class ArcadeExitListener implements View.OnClickListener {
	
	final ArcadeBubble owner;
	
	ArcadeExitListener(final ArcadeBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		owner.soundPlayer.playSound(9);
		owner.finish();
	}
}
