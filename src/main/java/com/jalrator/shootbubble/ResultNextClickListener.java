/*
 * Handles the Next button on the puzzle game-over overlay: it plays a sound, hides the overlay,
 * moves the game thread to the level after its current one and sets the thread back to playing.
 */
package com.jalrator.shootbubble;

import android.view.View;

import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

class ResultNextClickListener implements View.OnClickListener {

    final GameResultRunnable dialog;

    ResultNextClickListener(GameResultRunnable dialog) {
        this.dialog=dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.activity.soundPlayer.playSound(9);
        dialog.activity.gameOverView.setVisibility(View.GONE);
        dialog.activity.gameThread.setLevel(dialog.activity.gameThread.getCurrentLevel()+1);
        dialog.activity.gameThread.setState(PuzzleGameThread.STATE_PLAYING);
    }
}
