package com.jalrator.shootbubble.adc.activities;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final MoreAppsListActivity activity;
    
    RefreshHandler(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.activity.gallery.onKeyDown(22, null);
                MoreAppsListActivity.refreshNavigationDots(this.activity, false);
                break;
        }
    }
}
