/*
 * Runnable that fills the owner's level, shot-count and best-shot text views. Because it touches
 * views, it has to run on the UI thread.
 */
package com.jalrator.shootbubble;

import android.widget.TextView;

class ArcadeLevelInfoUpdater implements Runnable {
	
	final ArcadeBubble owner;
	private final int level;
	private final int shoots;
	
	ArcadeLevelInfoUpdater(final ArcadeBubble owner, final int level, final int shoots) {
		
		super();
		
		this.owner = owner;
		this.level = level;
		this.shoots = shoots;
	}
	
    public void run() {
    	GamePrefs prefs = GamePrefs.getInstance(owner);
    	// The best count is read under game mode 2. A level with no stored record shows 0.
    	int bestShoot = prefs.getBestShoot(level, 2);
    	
		((TextView)owner.findViewById(R.id.level_text)).setText(level+1+"");
		((TextView)owner.findViewById(R.id.shoot_text)).setText(shoots + "");
		((TextView)owner.findViewById(R.id.best_text)).setText(bestShoot + "");
    }
}
