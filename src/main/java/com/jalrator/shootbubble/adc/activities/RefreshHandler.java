/*
 * Handler that, on message code 1, moves the owning activity's gallery one item right by
 * simulating a D-pad key press, then redraws the navigation dots. Other codes are ignored.
 */
package com.jalrator.shootbubble.adc.activities;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

class RefreshHandler extends Handler {
    final MoreAppsListActivity activity;
    
    RefreshHandler(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.activity.gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                this.activity.updateNavigationDots(false);
                break;
        }
    }
}
