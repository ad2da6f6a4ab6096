/*
 * TimerTask that sends message 1 to the activity's handler on each tick, so the refresh runs on
 * the handler's thread.
 */
package com.jalrator.shootbubble.adc.activities;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
    final MoreAppsListActivity activity;
    
    RefreshTimerTask(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void run() {
        activity.handler.sendEmptyMessage(1);
    }
}
