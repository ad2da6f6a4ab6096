/*
 * Runs the puzzle mode game screen. onCreate inflates the puzzle layout, passes the 1-based level
 * from the CurrentLevel extra and a reference to this activity to its GameView, takes the view's
 * game thread and binds the BgMusic service. The lifecycle callbacks pause and resume the thread,
 * the ad banner and the music together, and the thread's state is saved into and restored from the
 * instance bundle. The game reports through updateStatus and showResult, which post work to the UI
 * thread. The pause and game-over overlays are inflated once, then only toggled visible, and never
 * shown on top of each other.
 */
package com.jalrator.shootbubble;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrator.shootbubble.ads.AdManager;
import com.jalrator.shootbubble.adc.util.JsonCallback;
import com.jalrator.shootbubble.puzzle.GameView;
import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

import org.json.JSONObject;

/**
 * Activity running the game in puzzle mode.
 */
public class PuzzleBubble extends Activity  implements JsonCallback {

    private GameView gameView;
    PuzzleGameThread gameThread;
    public SoundPlayer soundPlayer;
    /**
     * GameResultRunnable creates gameOverView, and the result listeners hide it through this
     * package-visible field.
     */
    View pauseView;
    View gameOverView;

    /**
     * Static state shared by all instances and read through synchronized static getters.
     */
    private static boolean paused = false;
    private static boolean solved = false;
    private static int currentLevel = 0;
    private boolean fullScreen =true;
    private ImageView pauseButton;
    private static int pauseCount=0;
    /**
     * Set as soon as bindService is requested; unbindBgMusic checks it so unbindService is called
     * at most once per bind.
     */
    boolean serviceBound = false;

    public synchronized static int getCurrentLevel() {
        return currentLevel;
    }

    public synchronized static boolean isSolved() {
        return solved;
    }

    public synchronized static boolean isPaused() {
        return paused;
    }


    /**
     * Apply by hand fullscreen mode depending on fullScreen boolean.
     */
    private void applyWindowFlags() {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        gameView.requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Tells the system to use the special volume knob for music when it
        // makes sound.
        this.soundPlayer = new SoundPlayer(this);

        // Tell the system to use the layout defined in our XML file.
        setContentView(R.layout.puzzle);

        currentLevel = 1;

        // Defaults to level 1 when no CurrentLevel extra is present; the view receives the 1-based
        // number unchanged.
        currentLevel = getIntent().getIntExtra("CurrentLevel", 1);

        gameView = (GameView) findViewById(R.id.game);
        gameView.setLevel(currentLevel);
        gameView.activity = this;
        gameThread = gameView.getThread();

        // On recreation the thread's saved state is loaded after the level is set, so it is
        // applied last.
        if (savedInstanceState != null) {
            gameThread.restoreState(savedInstanceState);
        }
        gameView.requestFocus();

        applyWindowFlags();
        pauseButton = (ImageView) findViewById(R.id.pause);
        pauseButton.setOnClickListener(new PuzzlePauseListener(this));
        bindBgMusic();

        AdManager.initAds(PuzzleBubble.this);
        AdManager.loadBannerAd(PuzzleBubble.this,(LinearLayout)findViewById(R.id.ad_area));
    }



    /**
     * Is invoked whenever the user hits the Back soft key of the device. Can be
     * invoked as well programmatically.
     */
    @Override
    public void onBackPressed() {
        showPauseMenu();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true allows the options menu, although no items are added here and
        // onOptionsItemSelected handles none.
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i("frozen-bubble", "FrozenBubble.onDestroy()");
        AdManager.onDestroyAds(PuzzleBubble.this);
        // The view is cleaned up before the view and thread references are dropped; the music
        // service is then unbound before the framework teardown.
        if ( gameView != null )
        	gameView.cleanUp();
           gameView = null;
           gameThread = null;
           unbindBgMusic();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;

    }


    public void updateStatus(int remaining, int nb_shoots, int highScore) {
        // Unlike the arcade screen, the level info is always updated; runOnUiThread lets the game
        // thread's reports reach the views.
        this.runOnUiThread(new PuzzleLevelInfoUpdater(this, remaining, nb_shoots));

    }

    @Override
    public void onJsonResult(JSONObject jsonObject) {
        this.runOnUiThread(new PuzzleAdRunnable(this));
    }

    public void showResult(boolean levelComplete,int stars) {
        // The result overlay is posted only if neither overlay is visible, so duplicate reports
        // and reports during a pause are dropped.
        if( (gameOverView==null || gameOverView.getVisibility()!=View.VISIBLE) &&
                (pauseView==null || pauseView.getVisibility()!=View.VISIBLE)) {
            runOnUiThread(new GameResultRunnable(this,levelComplete,stars));
        }
    }

    public void showPauseMenu() {
        // Refused while either overlay is visible, so repeated Back presses neither pause twice
        // nor request another full-screen ad.
        if( (pauseView==null || pauseView.getVisibility()!=View.VISIBLE) && (gameOverView==null || gameOverView.getVisibility()!=View.VISIBLE)) {
            gameThread.pause();
            if (pauseView == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Built once with its three buttons and music checkbox wired, then added over the
                // content at full size; later pauses only show it again.
                pauseView = inflater.inflate(R.layout.gamepause, null);
                ((Button) pauseView.findViewById(R.id.resume)).setOnClickListener(new PuzzleResumeListener(this));
                ((Button) pauseView.findViewById(R.id.replay)).setOnClickListener(new PuzzleReplayListener(this));
                ((Button) pauseView.findViewById(R.id.menu)).setOnClickListener(new PuzzleExitListener(this));
                CheckBox musicCheckBox = (CheckBox) pauseView.findViewById(R.id.music);
                musicCheckBox.setChecked(GamePrefs.getInstance(this).isBgMusic());
                musicCheckBox.setOnCheckedChangeListener(new PuzzleMusicListener(this));
                addContentView(pauseView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                pauseView.setVisibility(View.VISIBLE);
            }
            pauseCount += 1;

            AdManager.showFullScreenAd(this);
        }

    }

    @Override
    protected void onPause() {
        Log.i("frozen-bubble", "FrozenBubble.onPause()");
        AdManager.onPauseAds(PuzzleBubble.this);
        super.onPause();
        // The thread is paused, and the music service is paused and asked to stop; unlike the
        // arcade screen, no level is written to preferences here.
        gameView.getThread().pause();
        if(serviceBound) {
            if(bgMusic!=null) {  //null in very beginning
                bgMusic.pausePlayback();
                bgMusic.stopSelf();
            }

         }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("frozen-bubble", "FrozenBubble.onResume()");
        gameThread.resume();
        // With the music preference on, a bound service with a live reference resumes from its
        // saved position. Otherwise startService creates or reaches the service, and its
        // onStartCommand starts the player.
        if(GamePrefs.getInstance(this).isBgMusic()) {
            if( serviceBound && bgMusic!=null ) {
                bgMusic.resumePlayback();
            }
            else {
                Intent i = new Intent();
                i.setClass(this, BgMusic.class);
                this.startService(i);
            }
        }
        AdManager.onResumeAds(PuzzleBubble.this);
        AdManager.loadBannerAd(PuzzleBubble.this,(LinearLayout)findViewById(R.id.ad_area));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i("frozen-bubble", "FrozenBubble.onSaveInstanceState()");
        super.onSaveInstanceState(savedInstanceState);
        // The thread stores its state in the bundle that onCreate later hands to restoreState.
        gameThread.saveState(savedInstanceState);
    }


    @Override
    protected void onStop() {
        Log.i("frozen-bubble", "FrozenBubble.onStop()");
        super.onStop();
    }

    /**
     * A single connection instance is kept because unbindService must get the same object that was
     * passed to bindService.
     */
    private ServiceConnection serviceConnection = new PuzzleServiceConnection(this);

    private void unbindBgMusic() {

        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound=false;
        }

    }

    /**
     * Not assigned in this class; it is null until set elsewhere, so each use checks for null.
     */
    BgMusic bgMusic;

    private void bindBgMusic() {
        bindService(new Intent(this, BgMusic.class), serviceConnection, BIND_AUTO_CREATE);
        serviceBound=true;
    }

}
