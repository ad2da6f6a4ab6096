package com.jalrator.shootbubble;

import android.widget.TextView;

class PuzzleLevelInfoUpdater implements Runnable {
	
	final PuzzleBubble owner;
	private final int level;
	private final int shoots;
	
	PuzzleLevelInfoUpdater(final PuzzleBubble owner, final int level, final int shoots) {
		
		super();
		
		this.owner = owner;
		this.level = level;
		this.shoots = shoots;
		
	}
	
    public void run() {
    	// Set level info after shoot to show ingame
    	GamePrefs prefs = GamePrefs.getInstance(owner);
    	int bestShoot = prefs.getBestShoot(level, 1); // Get current best shoot
    	
		((TextView)owner.findViewById(R.id.level_text)).setText(level+1+"");
		((TextView)owner.findViewById(R.id.shoot_text)).setText(shoots + ""); // Current shoot num
		((TextView)owner.findViewById(R.id.best_text)).setText(bestShoot + ""); // Best shoot for this level
    }
}
