package com.jalrator.shootbubble;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the child views of one level_item row, stored as the row's tag so LevelAdapter.getView can
 * skip repeated findViewById calls.
 */
class LevelViewHolder {
	
	final LevelAdapter adapter;
	
	LevelViewHolder(final LevelAdapter adapter) {
		
		this.adapter = adapter;
	}

	public ImageView star1, star2, star3;
	public TextView bestNum, levelNum;
	public RelativeLayout levelBackground;

}
