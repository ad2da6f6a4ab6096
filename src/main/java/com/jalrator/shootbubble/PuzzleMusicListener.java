/*
 * Reacts to the puzzle screen's music toggle: plays a sound, saves the new setting, then resumes
 * or pauses the music service to match.
 */
package com.jalrator.shootbubble;

import android.widget.CompoundButton;

class PuzzleMusicListener implements CompoundButton.OnCheckedChangeListener {

    final PuzzleBubble activity;

    PuzzleMusicListener(PuzzleBubble activity){
        this.activity=activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        activity.soundPlayer.playSound(9);
        GamePrefs.getInstance(activity).setBgMusic(state);
        if (state) {
            // With no music service reference, the change is only saved to preferences.
            if(activity.bgMusic!=null) {
                activity.bgMusic.resumePlayback();
            }
        } else {
            if(activity.bgMusic!=null){
                activity.bgMusic.pausePlayback();
            }
        }
    }

}
