/*
 * Keeps the arcade activity's music-service reference and bound flag in step with the service
 * connection, setting both on connect and clearing both on disconnect.
 */
package com.jalrator.shootbubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ArcadeServiceConnection implements ServiceConnection {

    final ArcadeBubble activity;

    ArcadeServiceConnection(ArcadeBubble activity) {
        this.activity=activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the service hands back a BgMusicBinder.
        activity.bgMusic=((BgMusicBinder)iBinder).getService();
        activity.serviceBound=true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.bgMusic=null;
        activity.serviceBound=false;

    }

}
