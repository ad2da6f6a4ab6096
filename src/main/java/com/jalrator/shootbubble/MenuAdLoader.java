/*
 * Runnable that loads a banner ad into the ad_area layout of its MenuActivity owner through
 * AdManager.
 */
package com.jalrator.shootbubble;

import android.widget.LinearLayout;

import com.jalrator.shootbubble.ads.AdManager;

class MenuAdLoader implements Runnable {
	
	final MenuActivity owner;
	
	MenuAdLoader(final MenuActivity owner) {
		
		super();
		
		this.owner = owner;
	}
	
	public void run() {
		AdManager.loadBannerAd(this.owner, (LinearLayout)owner.findViewById(R.id.ad_area));
	}
}
