/*
 * Runnable that loads a banner ad into the ad_area layout of its ArcadeBubble owner through
 * AdManager.
 */
package com.jalrator.shootbubble;

import android.widget.LinearLayout;

import com.jalrator.shootbubble.ads.AdManager;

class ArcadeAdLoader implements Runnable {
	
	final ArcadeBubble owner;
	
	ArcadeAdLoader(final ArcadeBubble owner) {
		
		super();
		
		this.owner = owner;
	}
	
	public void run() {
		AdManager.loadBannerAd(owner, (LinearLayout)owner.findViewById(R.id.ad_area));
	}
}
