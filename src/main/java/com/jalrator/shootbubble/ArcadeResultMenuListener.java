/*
 * Handles the menu button on the arcade result screen by playing the click sound and finishing the
 * ArcadeBubble activity.
 */
package com.jalrator.shootbubble;

import android.view.View;

class ArcadeResultMenuListener implements View.OnClickListener {
	
	final ArcadeResultRunnable result;
	
	ArcadeResultMenuListener(final ArcadeResultRunnable result) {
		
		super();
		
		this.result = result;
	}
	
	@Override
	public void onClick(View view) {
		result.owner.soundPlayer.playSound(9);
		result.owner.finish();
	}
}
