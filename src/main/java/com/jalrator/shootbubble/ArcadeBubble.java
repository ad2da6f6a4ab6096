/*
 * Runs the arcade mode game screen. onCreate builds an AutoScrollGameView either from a level byte
 * array passed as the "levels" extra (custom levels) or from the arcade layout, then takes the
 * view's game thread and binds the BgMusic service. The lifecycle callbacks keep the thread, the
 * ad banner and the music in step: onPause pauses the thread, stores its level in shared
 * preferences and pauses the music, and onResume reverses this. The game reports back through
 * updateStatus and showResult, which post work to the UI thread. The pause and game-over overlays
 * are inflated once and then only toggled visible, and neither is opened while the other is
 * showing.
 */
package com.jalrator.shootbubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrator.shootbubble.ads.AdManager;
import com.jalrator.shootbubble.adc.util.JsonCallback;
import com.jalrator.shootbubble.arcade.ArcadeGameThread;
import com.jalrator.shootbubble.arcade.AutoScrollGameView;

import org.json.JSONObject;

public class ArcadeBubble extends Activity implements JsonCallback {

    private static boolean paused = false;
    /**
     * Static, so it is shared by every instance; each onCreate overwrites it with the 1-based
     * CurrentLevel extra, and getCurrentLevel exposes it.
     */
    private static int currentLevel = 0;
    AutoScrollGameView gameView;
    ArcadeGameThread gameThread;
    public SoundPlayer soundPlayer;
    /**
     * Overlays added over the game view on first use and then hidden or shown; null means that
     * overlay has not been created yet.
     */
    View pauseView;
    View gameOverView;
     /**
      * Set true as soon as bindService is called, not when the connection arrives, so
      * unbindBgMusic only unbinds after a bind was requested.
      */
     boolean serviceBound= false;

    //paused count
    private static int pauseCount = 0;
    private boolean fullScreenMode = true;
    /**
     * True when the screen was built from a "levels" byte array; it chooses which preference key
     * onPause writes, and it turns off the level info in updateStatus and the use of CurrentLevel
     * for the thread.
     */
    private boolean customLevels = false;

    public static boolean isPaused() {
        return paused;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }


    /**
     * Apply by hand fullscreen mode depending on fullScreenMode boolean.
     */
    private void applyWindowFlags() {
        // Each branch sets one flag and clears the opposite one, so calling this again after
        // changing fullScreenMode switches cleanly; the layout request makes the view lay itself
        // out again for the new window size.
        if (fullScreenMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        gameView.requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        this.soundPlayer = new SoundPlayer(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Tells the system to use the special volume knob for music when it
        // makes sound.

        Intent intent = getIntent();
        // Custom levels are used only when the extras contain a "levels" key; otherwise the arcade
        // layout supplies the view.
        if (intent != null && intent.getExtras() != null && intent.getExtras()
                .containsKey("levels")) {
            customLevels = true;
            SharedPreferences settings = getSharedPreferences("frozenbubble",
                    Context.MODE_PRIVATE);
            // The saved levelCustom value, which is 0 if never saved, is the start level unless
            // the intent carries startingLevel. For example, startingLevel 5 overrides a saved 2,
            // while a missing extra keeps 2.
            int level = settings.getInt("levelCustom", 0);
            // -2 means no starting level was given, keep the saved one
            int startingLevel = intent.getIntExtra("startingLevel", -2);
            if (startingLevel != -2)
                level = startingLevel;
            gameView = new AutoScrollGameView(this, intent
                    .getExtras().getByteArray("levels"), level);

            setContentView(gameView);
        } else {
            customLevels = false;
            // Tell the system to use the layout defined in our XML file.
            setContentView(R.layout.arcade);
            gameView = (AutoScrollGameView) findViewById(R.id.game);
        }
        currentLevel = 1;
        // CurrentLevel is 1-based and defaults to 1, while the thread takes built-in levels
        // 0-based, so CurrentLevel 3 becomes setLevel(2).
        currentLevel = intent.getIntExtra("CurrentLevel", 1);

        gameThread = gameView.getThread();
        if (!customLevels) gameThread.setLevel(currentLevel - 1);

        // This runs after setLevel, so whatever restoreState loads is applied last; an exception
        // from it is swallowed and play continues with the level set above.
        if (savedInstanceState != null) {
            try {
                gameThread.restoreState(savedInstanceState);
            } catch (Exception e) {

            }
        }
        applyWindowFlags();
        bindBgMusic();
        gameView.requestFocus();
        // The pause icon may be missing, as it is when the content view is the bare custom-level
        // game view, so it is looked up and checked before wiring.
        ImageView start=findViewById(R.id.pause);
        if (start != null) start.setOnClickListener(new ArcadePauseListener(this));
        AdManager.initAds(this);
        AdManager.loadBannerAd(ArcadeBubble.this,(LinearLayout)findViewById(R.id.ad_area));
    }

    /**
     * One connection object is kept for the whole activity because unbindService must receive the
     * same instance that was passed to bindService.
     */
    private ServiceConnection serviceConnection = new ArcadeServiceConnection(this);

    private void unbindBgMusic() {
        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound=false;
        }

    }

    /**
     * Not assigned in this class; it stays null until set elsewhere, so every use checks for null.
     */
    BgMusic bgMusic;
    private void bindBgMusic() {
            bindService(new Intent(this, BgMusic.class), serviceConnection, BIND_AUTO_CREATE);
            serviceBound=true;
    }



    @Override
    protected void onDestroy() {
    	// The view is cleaned up before the view and thread references are dropped and the music
    	// service is unbound; the framework teardown runs last.
    	if ( gameView != null )
    		gameView.cleanUp();
        AdManager.onDestroyAds(this);
           gameView = null;
           gameThread = null;
            unbindBgMusic();
        
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Acts only while built-in levels are showing. It replaces the game view with one built
        // from the new intent's "levels" bytes and uses the same starting-level rule as onCreate.
        if (intent != null && !customLevels) {
            customLevels = true;
            SharedPreferences settings = getSharedPreferences("frozenbubble",
                    Context.MODE_PRIVATE);
            int level = settings.getInt("levelCustom", 0);
            // -2 means no starting level was given, keep the saved one
            int startingLevel = intent.getIntExtra("startingLevel", -2);
            if (startingLevel != -2)
                level = startingLevel;
            gameView = null;
            gameView = new AutoScrollGameView(this, intent
                    .getExtras().getByteArray("levels"), level);

            setContentView(gameView);
            gameThread = gameView.getThread();
            currentLevel = 1;

            currentLevel = intent.getIntExtra("CurrentLevel", 1);

            if (!customLevels) gameThread.setLevel(currentLevel - 1);
            gameView.requestFocus();
            applyWindowFlags();
        }
    }


    /**
     * Invoked when the Activity loses user focus.
     */
    @Override
    protected void onPause() {
        AdManager.onPauseAds(this);

        gameView.getThread().pause();
        // The thread's current level is saved under levelCustom for custom levels and under
        // level-auto otherwise; commit writes synchronously before the activity goes to the
        // background.
        if (getIntent() != null && customLevels) {
            SharedPreferences settings = getSharedPreferences(
                    "frozenbubble", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = settings.edit();

            ed.putInt("levelCustom", gameThread.getCurrentLevel());
            ed.commit();
        }
        else {
            SharedPreferences settings = getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = settings.edit();
            ed.putInt("level-auto", gameThread.getCurrentLevel());
            ed.commit();
        }

        // The music is paused, so BgMusic keeps its position, and the service is asked to stop
        // itself; onResume brings the sound back through resumePlayback or startService.
        if(serviceBound) {
            if(bgMusic!=null) {
                bgMusic.pausePlayback();
                bgMusic.stopSelf();
            }
        }


        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResumeAds(this);
        gameThread.resume();
        // With the music preference on, a bound service with a live reference resumes from its
        // saved position. Otherwise startService creates or reaches the service, and its
        // onStartCommand starts the player.
        if (GamePrefs.getInstance(this).isBgMusic() ) {
            if(serviceBound && bgMusic!=null) {
                bgMusic.resumePlayback();
            }
            else {
                Intent i = new Intent();
                i.setClass(this, BgMusic.class);
                this.startService(i);
            }
        }

        AdManager.loadBannerAd(ArcadeBubble.this,(LinearLayout)findViewById(R.id.ad_area));
    }

    /**
     * Invoked when the Activity loses user focus, giving it a chance to save
     * its current state into a Bundle. You will be able later to restore the
     * same state in the bundle you are filling in right now.
     *
     * You will get restored the Bundle filled below during the Activity's
     * onCreate() event handler method only.
     *
     * @param savedInstanceState
     *            The Bundle to save the Activity current state into.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The game thread writes its own state into the same bundle that onCreate later passes to
        // restoreState.
        gameThread.saveState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void updateStatus(int remaining, int nb_shoots, int highScore) {
        // Level info is shown only for built-in levels; runOnUiThread lets a caller on another
        // thread reach the views.
        if (!customLevels) this.runOnUiThread(new ArcadeLevelInfoUpdater(this, remaining, nb_shoots));
        

    }

    @Override
    public void onJsonResult(JSONObject jsonObject) {
        // The JSON content is ignored; any result runs ArcadeAdLoader on the UI thread.
        this.runOnUiThread(new ArcadeAdLoader(this));
    }

    public void showResult(boolean levelComplete,int stars) {
        // A result overlay is posted only while neither the game-over nor the pause overlay is
        // visible, so reports that arrive while one is up are dropped.
        if( (gameOverView==null || gameOverView.getVisibility()!=View.VISIBLE) && (pauseView==null || pauseView.getVisibility()!=View.VISIBLE)) {
            runOnUiThread(new ArcadeResultRunnable(this,levelComplete,stars));
        }
    }

    public void showPauseMenu() {
        // Pausing is refused while either overlay is up, so a second Back press neither stacks
        // overlays nor requests another full-screen ad.
        if((pauseView==null || pauseView.getVisibility()!=View.VISIBLE) && (gameOverView==null || gameOverView.getVisibility()!=View.VISIBLE)) {
            this.gameThread.pause();
            if (pauseView == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The overlay is inflated once with its buttons and music checkbox wired, then
                // added over the content at full size. Later pauses only make it visible again, so
                // the checkbox keeps whatever state it had.
                pauseView = inflater.inflate(R.layout.gamepause, null);
                ((Button) pauseView.findViewById(R.id.resume)).setOnClickListener(new ArcadeResumeListener(this));
                ((Button) pauseView.findViewById(R.id.replay)).setOnClickListener(new ArcadeReplayListener(this));
                ((Button) pauseView.findViewById(R.id.menu)).setOnClickListener(new ArcadeExitListener(this));
                CheckBox musicCheckBox = (CheckBox) pauseView.findViewById(R.id.music);
                musicCheckBox.setChecked(GamePrefs.getInstance(this).isBgMusic());
                musicCheckBox.setOnCheckedChangeListener(new ArcadeMusicSwitchListener(this));
                addContentView(pauseView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                pauseView.setVisibility(View.VISIBLE);
            }
            pauseCount += 1;

            // A full-screen ad is requested on every pause that actually opens the menu.
            AdManager.showFullScreenAd(this);
        }

    }
}
