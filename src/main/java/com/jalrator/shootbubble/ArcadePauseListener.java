/*
 * Forwards a tap on the arcade pause control to the owning ArcadeBubble's showPauseMenu.
 */
package com.jalrator.shootbubble;

import android.view.View;

class ArcadePauseListener implements View.OnClickListener {
	
	final ArcadeBubble owner;
	
	ArcadePauseListener(final ArcadeBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		this.owner.showPauseMenu();
	}
}
