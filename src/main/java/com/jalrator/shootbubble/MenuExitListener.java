package com.jalrator.shootbubble;

import com.jalrator.shootbubble.adc.widget.AdWidgetHolder;

class MenuExitListener implements AdWidgetHolder {
	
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
