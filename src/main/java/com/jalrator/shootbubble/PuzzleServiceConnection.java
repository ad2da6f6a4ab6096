/*
 * Keeps PuzzleBubble's bgMusic and serviceBound fields in step with the music service binding:
 * both are set when it connects and cleared when it drops.
 */
package com.jalrator.shootbubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PuzzleServiceConnection implements ServiceConnection {
	
	final PuzzleBubble owner;
	
	PuzzleServiceConnection(final PuzzleBubble owner) {
		
		super();
		
		this.owner = owner;
	}
    //connect to the service
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be a BgMusicBinder; any other type throws here.
      BgMusicBinder binder = (BgMusicBinder)service;
      //get service
      this.owner.bgMusic = binder.getService();
      this.owner.serviceBound = true;
    }
 
    @Override
    public void onServiceDisconnected(ComponentName name) {
      this.owner.serviceBound = false;
      this.owner.bgMusic = null;
    }
}
