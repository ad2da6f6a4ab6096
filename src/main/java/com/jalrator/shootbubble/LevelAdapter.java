/*
 * Supplies the rows of the level-select grid for the game mode held by SelectLevel. Each row reads
 * GamePrefs to decide whether its level is unlocked. Unlocked rows show earned stars, the best
 * shot count and a padded level number; locked rows show a locked background with the texts
 * hidden. Row views are recycled through LevelViewHolder tags.
 */
package com.jalrator.shootbubble;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LevelAdapter extends BaseAdapter {
	
	final SelectLevel selectLevel;
	
	LevelAdapter(final SelectLevel selectLevel) {
		
		super();
		
		this.selectLevel = selectLevel;
	}

    public int getCount() {
    	// Menu hien thi bao nhieu level
		return this.selectLevel.gameMode == 1 ? 360 : ( this.selectLevel.gameMode == 2 ? 100 : 20 );
			
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
		LevelViewHolder viewHolder = null;
		
        // A fresh row is inflated and its child views are looked up once and stored in the tag.
        // Recycled rows reuse those references.
        if ( convertView == null ) {
        	viewHolder = new LevelViewHolder(this);
            // Init level item layout
            convertView = selectLevel.inflater.inflate(R.layout.level_item, null);
            viewHolder.star1 = (ImageView)convertView.findViewById(R.id.level_star1);
            viewHolder.star2 = (ImageView)convertView.findViewById(R.id.level_star2);
            viewHolder.star3 = (ImageView)convertView.findViewById(R.id.level_star3);
            viewHolder.bestNum = (TextView)convertView.findViewById(R.id.best_num);
            viewHolder.levelNum = (TextView)convertView.findViewById(R.id.level_num);
            viewHolder.levelBackground = (RelativeLayout)convertView.findViewById(R.id.level_item_bg);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (LevelViewHolder)convertView.getTag();
        }
        
        int bestShoot=0;
        GamePrefs prefs = GamePrefs.getInstance(selectLevel.context);    // Get user preferences
        bestShoot = prefs.getBestShoot(position, selectLevel.gameMode);     // Get current best shoot
		int lastLevel = prefs.getLastPlayLevel(selectLevel.gameMode);         // Get last play level (Unlocked level)

		// Level 0 is always open. Otherwise a row is open when position+1 <= lastLevel; with
		// lastLevel 3, positions 0, 1 and 2 are open.
		if ( position == 0 || position+1 <= lastLevel ) {
			viewHolder.levelBackground.setBackgroundResource(R.drawable.levelmenu);
			
			// Set stars for this level item
			int stars = GamePrefs.getInstance(selectLevel.context).getBestStars(position, selectLevel.gameMode);
        	// The first stars images get star1 and the rest get star2. A count outside 1 to 3
        	// gives three star2 images.
        	if ( stars == 1 ) {
        		viewHolder.star1.setBackgroundResource(R.drawable.star1);
        		viewHolder.star2.setBackgroundResource(R.drawable.star2);
        		viewHolder.star3.setBackgroundResource(R.drawable.star2);
        	} else if ( stars == 2 ) {
        		viewHolder.star1.setBackgroundResource(R.drawable.star1);
        		viewHolder.star2.setBackgroundResource(R.drawable.star1);
        		viewHolder.star3.setBackgroundResource(R.drawable.star2);
        	} else if ( stars == 3 ) {
        		viewHolder.star1.setBackgroundResource(R.drawable.star1);
        		viewHolder.star2.setBackgroundResource(R.drawable.star1);
        		viewHolder.star3.setBackgroundResource(R.drawable.star1);
        	} else {
        		viewHolder.star1.setBackgroundResource(R.drawable.star2);
        		viewHolder.star2.setBackgroundResource(R.drawable.star2);
        		viewHolder.star3.setBackgroundResource(R.drawable.star2);
        	}
        	// Visibility is restored here because a recycled row may have been hidden by the
        	// locked branch.
        	viewHolder.levelNum.setVisibility(View.VISIBLE);
        	viewHolder.bestNum.setVisibility(View.VISIBLE);

        	// Set best shoot num and level num to show
	        viewHolder.bestNum.setText(bestShoot + "");
	        // Position 4 is shown as "005".
	        viewHolder.levelNum.setText(GamePrefs.padLeft(position+1+"", 3, '0'));
		} else {
			// Hide level number and best shoot if level locked
			viewHolder.levelBackground.setBackgroundResource(R.drawable.levelmenu2);
			// Every star image and visibility is reset explicitly so that a recycled row does not
			// keep values from an unlocked level.
			viewHolder.star1.setBackgroundResource(R.drawable.star2);
    		viewHolder.star2.setBackgroundResource(R.drawable.star2);
    		viewHolder.star3.setBackgroundResource(R.drawable.star2);
    		viewHolder.bestNum.setVisibility(View.GONE);
        	viewHolder.levelNum.setVisibility(View.GONE);
		}
		
		return convertView;
    }	
	
}
