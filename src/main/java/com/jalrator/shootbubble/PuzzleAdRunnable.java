/*
 * When run, loads a banner ad into the puzzle activity's layout with id ad_area.
 */
package com.jalrator.shootbubble;

import android.widget.LinearLayout;

import com.jalrator.shootbubble.ads.AdManager;

class PuzzleAdRunnable implements Runnable {

    final PuzzleBubble activity;

    PuzzleAdRunnable(PuzzleBubble activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        // The cast requires that view to be a LinearLayout.
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.ad_area);
        AdManager.loadBannerAd(activity, layout);
    }
}
