package com.jalrator.shootbubble;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrator.shootbubble.ads.AdManager;
import com.jalrator.shootbubble.adc.util.JsonCallback;

import org.json.JSONObject;

/**
 * Start screen that opens puzzle or arcade mode and toggles background music.
 */
public class MenuActivity extends Activity implements JsonCallback {

    private ImageView puzzleButton;

    private ImageView arcadeButton;
    private CheckBox musicCheckBox;
    SoundPlayer soundPlayer;
    
    @Override
    public void onJsonResult(JSONObject jsonObject) {
        this.runOnUiThread(new MenuAdLoader(this));
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly. It shows an ad widget, and MenuExitListener
        // is passed along to handle leaving.
        AdManager.showWidgetAd(MenuActivity.this,new MenuExitListener(this));
    }

    /**
     * Invoked when the activity starts the first time. Puts up the menu to
     * start a game in puzzle or arcade mode.
     *
     * @param savedInstanceState the state of the activity as passed by Android
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        this.soundPlayer =new SoundPlayer(this);
        this
                .setVolumeControlStream(AudioManager.STREAM_MUSIC);
        puzzleButton = (ImageView) findViewById(R.id.puzzle);
        puzzleButton.setOnClickListener(new MenuPuzzleListener(this));
        arcadeButton = (ImageView) findViewById(R.id.arcade);
        arcadeButton.setOnClickListener(new MenuArcadeListener(this));
        musicCheckBox=(CheckBox)findViewById(R.id.bg_music);
        // The listener is attached before onResume calls setChecked, so restoring the saved state
        // can fire it when the checked state changes.
        musicCheckBox.setOnCheckedChangeListener(new MenuMusicToggleListener(this));

        AdManager.initAds(MenuActivity.this);
        AdManager.showDelayedAd(this, 200);
        AdManager.loadBannerAd(MenuActivity.this, (LinearLayout)findViewById(R.id.ad_area));
    }


    /**
     * Invoked when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        AdManager.onDestroyAds(MenuActivity.this);
        super.onDestroy();
    }

    /**
     * Invoked when the activity loses focus.
     */
    @Override
    public void onPause() {
        AdManager.onPauseAds(MenuActivity.this);
        super.onPause();
    }

    /**
     * Invoked when the activity gets focus again. Gets the preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResumeAds(MenuActivity.this);
        // The checkbox is refreshed on every resume so a change made from a game's pause menu
        // shows here.
        musicCheckBox.setChecked(GamePrefs.getInstance(this).isBgMusic());
        AdManager.loadBannerAd(MenuActivity.this, (LinearLayout)findViewById(R.id.ad_area));
    }
}
