/*
 * Builds or reshows the game-over overlay of a PuzzleBubble on the UI thread. It sets the overlay
 * up for a completed or failed level and wires the menu, restart and next buttons. The overlay is
 * inflated once and kept in the activity's gameOverView field; each run then rewrites the result
 * image, the star images and the click listeners. The button listeners receive this runnable and
 * reach the activity and its game thread through its activity field. Each run ends with an ad call
 * chosen by the outcome.
 */
package com.jalrator.shootbubble;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrator.shootbubble.ads.AdManager;

class GameResultRunnable implements Runnable {
    /**
     * Read by the result click listeners to reach the overlay, the sound player and the game
     * thread.
     */
    final PuzzleBubble activity;
    private final boolean levelComplete;
    private final int stars;

    GameResultRunnable(PuzzleBubble activity,boolean levelComplete,int stars) {
        this.activity = activity;
        this.levelComplete=levelComplete;
        this.stars=stars;
    }
    @Override
    public void run() {
        if(activity.gameOverView==null) {
            LayoutInflater inflater=LayoutInflater.from(activity);
            activity.gameOverView=inflater.inflate(R.layout.gameover,null);
            activity.addContentView(activity.gameOverView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        }
        else {
            activity.gameOverView.setVisibility(View.VISIBLE);
        }

        ImageView resultView=(ImageView)activity.gameOverView.findViewById(R.id.game_result);
        if (levelComplete) {
            resultView.setImageResource(R.drawable.comlete);
            activity.gameOverView.findViewById(R.id.level_stars).setVisibility(View.VISIBLE);
            activity.gameOverView.findViewById(R.id.next).setVisibility(View.VISIBLE);
            activity.gameOverView.findViewById(R.id.next_frame).setVisibility(View.VISIBLE);
            ImageView level_star1=(ImageView)activity.gameOverView.findViewById(R.id.level_star1);
            ImageView level_star2=(ImageView)activity.gameOverView.findViewById(R.id.level_star2);
            ImageView level_star3=(ImageView)activity.gameOverView.findViewById(R.id.level_star3);
            // Stars fill from the left with star1 and the rest get star2, so 2 stars gives star1,
            // star1, star2. Any other count leaves the three images as the layout or an earlier
            // run left them.
            if(stars==1) {
                level_star1.setImageResource(R.drawable.star1);
                level_star2.setImageResource(R.drawable.star2);
                level_star3.setImageResource(R.drawable.star2);
            } else if(stars==2) {
                level_star1.setImageResource(R.drawable.star1);
                level_star2.setImageResource(R.drawable.star1);
                level_star3.setImageResource(R.drawable.star2);
            } else if(stars==3) {
                level_star1.setImageResource(R.drawable.star1);
                level_star2.setImageResource(R.drawable.star1);
                level_star3.setImageResource(R.drawable.star1);
            }

        }
        else {
            resultView.setImageResource(R.drawable.failed);
            // A failure hides the stars and the next button with GONE so they take no space; a
            // later success makes them visible again.
            activity.gameOverView.findViewById(R.id.level_stars).setVisibility(View.GONE);
            activity.gameOverView.findViewById(R.id.next).setVisibility(View.GONE);
            activity.gameOverView.findViewById(R.id.next_frame).setVisibility(View.GONE);
        }
        // The listeners are set on every run, replacing the earlier ones, so each click refers to
        // this runnable.
        ImageView b = (ImageView)activity.gameOverView.findViewById(R.id.menu);
        b.setOnClickListener(new ResultMenuClickListener(this));
        b = (ImageView)activity.gameOverView.findViewById(R.id.restart);
        b.setOnClickListener(new ResultRestartClickListener(this));
        b = (ImageView)activity.gameOverView.findViewById(R.id.next);
        b.setOnClickListener(new ResultNextClickListener(this));

        if (levelComplete) {
            AdManager.onSuccessAd(activity);
        }
        else {
            AdManager.onFailAd(activity);
        }

    }

}
