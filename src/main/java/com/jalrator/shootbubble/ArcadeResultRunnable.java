/*
 * Builds and shows the arcade end-of-level screen over the ArcadeBubble activity, then wires its
 * buttons. It switches between a win layout, with stars and a next button, and a loss layout. The
 * menu, restart and next listeners receive this runnable and reach the activity through its owner
 * field. It changes views, so it has to run on the UI thread. It ends by asking AdManager for the
 * ad that matches the result.
 */
package com.jalrator.shootbubble;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrator.shootbubble.ads.AdManager;

class ArcadeResultRunnable implements Runnable {
	
	final ArcadeBubble owner;
	private final boolean won;
	private final int stars;
	
	ArcadeResultRunnable(final ArcadeBubble owner, final boolean won, final int stars) {
		
		super();
		
		this.owner = owner;
		this.won = won;
		this.stars = stars;
	}

	public void run() {
		// The overlay is inflated and added over the content only once and stored on the activity.
		// Later results reuse it and just make it visible again, so every view below keeps state
		// from the previous run.
		if ( owner.gameOverView == null ) {
			// Init layout for gameOverView
			LayoutInflater inf = LayoutInflater.from(owner);
			owner.gameOverView = inf.inflate(R.layout.gameover, null);
			
			owner.addContentView(owner.gameOverView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));	
		} else {
			owner.gameOverView.setVisibility(View.VISIBLE);
		}
		
		ImageView result = (ImageView)owner.gameOverView.findViewById(R.id.game_result);
		// Both branches set the visibility of the stars, next and next_frame views, because a
		// reused overlay may still show the other outcome's state.
		if ( won ) {
			result.setImageResource(R.drawable.comlete);
			owner.gameOverView.findViewById(R.id.level_stars).setVisibility(View.VISIBLE);
			owner.gameOverView.findViewById(R.id.next).setVisibility(View.VISIBLE);
			owner.gameOverView.findViewById(R.id.next_frame).setVisibility(View.VISIBLE);
			
			// Set stars for level
			ImageView star1 = (ImageView)owner.gameOverView.findViewById(R.id.level_star1);
			ImageView star2 = (ImageView)owner.gameOverView.findViewById(R.id.level_star2);
			ImageView star3 = (ImageView)owner.gameOverView.findViewById(R.id.level_star3);
			// The first stars slots get star1 and the rest get star2, so 2 gives star1, star1,
			// star2. A value outside 1 to 3 leaves the images from any earlier win.
			if ( stars == 1 ) {
				star1.setImageResource(R.drawable.star1);
				star2.setImageResource(R.drawable.star2);
				star3.setImageResource(R.drawable.star2);
			} else if ( stars == 2 ) {
				star1.setImageResource(R.drawable.star1);
				star2.setImageResource(R.drawable.star1);
				star3.setImageResource(R.drawable.star2);
			} else if ( stars == 3 ) {
				star1.setImageResource(R.drawable.star1);
				star2.setImageResource(R.drawable.star1);
				star3.setImageResource(R.drawable.star1);
			}
		} else {
			result.setImageResource(R.drawable.failed);
			owner.gameOverView.findViewById(R.id.level_stars).setVisibility(View.GONE);
			owner.gameOverView.findViewById(R.id.next).setVisibility(View.GONE);
			owner.gameOverView.findViewById(R.id.next_frame).setVisibility(View.GONE);
		}
		
		// Set click listeners for gameover menu options
		ImageView menuButton = (ImageView)owner.gameOverView.findViewById(R.id.menu);
		// New listeners are attached on each run so the buttons act on this result, not on a
		// previous one.
		menuButton.setOnClickListener(new ArcadeResultMenuListener(this));
		ImageView restartButton = (ImageView)owner.gameOverView.findViewById(R.id.restart);
		restartButton.setOnClickListener(new ArcadeResultRestartListener(this));
		ImageView nextButton = (ImageView)owner.gameOverView.findViewById(R.id.next);
		nextButton.setOnClickListener(new ArcadeResultNextListener(this));
		
		// Show ad layout when game over
		if ( won ) {
			AdManager.onSuccessAd(owner);
		} else {
			AdManager.onFailAd(owner);
		}
	}
	
}
