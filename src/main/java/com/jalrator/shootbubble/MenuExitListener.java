/*
 * Confirm callback for the exit dialog: once the user confirms, it finishes the menu activity.
 */
package com.jalrator.shootbubble;

import com.jalrator.shootbubble.adc.widget.ConfirmCallback;

class MenuExitListener implements ConfirmCallback {
	
	final MenuActivity owner;
	
	MenuExitListener(final MenuActivity owner) {
		
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onConfirm() {
		this.owner.finish();
	}
}
