package com.jalrator.shootbubble;

import android.view.View;

class ArcadeActionListener implements View.OnClickListener {
	
	final ArcadeBubble owner;
	
	ArcadeActionListener(final ArcadeBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		this.owner.showPauseMenu();
	}
}
