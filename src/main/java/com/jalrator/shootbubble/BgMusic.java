/*
 * Background music service that owns one looping MediaPlayer, created in onCreate. Activities bind
 * to it for direct pause and resume calls, while startService reaches onStartCommand to begin
 * playback. pausePlayback records the position so that resumePlayback can seek back to it. After a
 * playback error or onDestroy the player is released and set to null, which makes these calls do
 * nothing.
 */
package com.jalrator.shootbubble;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

public class BgMusic extends Service implements MediaPlayer.OnErrorListener  {
    MediaPlayer player;
    private final IBinder binder = new BgMusicBinder(this);
    private int pausedPosition = 0;

    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            // The position is read after pausing, so resumePlayback seeks to exactly where the
            // sound stopped.
            pausedPosition = player.getCurrentPosition();
        }
    }


    public void resumePlayback() {
        if (player != null && !player.isPlaying()) {
            player.seekTo(pausedPosition);
            player.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MediaPlayer.create returns null when the resource cannot be prepared, so the player may
        // stay null.
        player = MediaPlayer.create(this, R.raw.game_music);
        if (player != null) {
            player.setOnErrorListener(this);
            player.setLooping(true); // Set looping
            player.setVolume(100, 100);
            player.setOnErrorListener(new BgMusicErrorListener(this));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, "music player failed", Toast.LENGTH_SHORT).show();
        if (player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call any
        // completion listener.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player != null) player.start();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
}
