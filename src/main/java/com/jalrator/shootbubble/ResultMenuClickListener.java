/*
 * On click, plays a sound through the dialog's activity and then finishes that activity.
 */
package com.jalrator.shootbubble;

import android.view.View;

class ResultMenuClickListener implements View.OnClickListener {
    final GameResultRunnable dialog;

    ResultMenuClickListener(GameResultRunnable dialog) {
        this.dialog=dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.activity.soundPlayer.playSound(9);
        dialog.activity.finish();
    }

}
