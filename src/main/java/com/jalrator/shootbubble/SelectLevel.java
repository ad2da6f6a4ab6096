/*
 * Shows a list of levels for one game mode and starts the matching game activity when an unlocked
 * row is tapped. The mode comes from the "mode" extra, 1 by default: mode 1 opens PuzzleBubble and
 * mode 2 opens ArcadeBubble, each with the 1-based CurrentLevel extra. Whether a row is unlocked
 * is decided on each click from the last played level that GamePrefs stores for the mode. The list
 * is redrawn on every resume.
 */
package com.jalrator.shootbubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrator.shootbubble.ads.AdManager;
import com.jalrator.shootbubble.adc.util.JsonCallback;

import org.json.JSONObject;

public class SelectLevel extends Activity implements AdapterView.OnItemClickListener,JsonCallback {
    private ListView levelList;
    LayoutInflater inflater;
    Context context;
    private BaseAdapter adapter;
    private SoundPlayer soundPlayer;

    /**
     * 1 selects puzzle and 2 selects arcade in onItemClick; any other value launches nothing.
     */
    int gameMode=1;

    @Override
    public void onJsonResult(JSONObject jsonObject) {
        this.runOnUiThread(new SelectLevelAdRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.select_level);
    	context =this;
        this.soundPlayer=new SoundPlayer(this);
        inflater=LayoutInflater.from(context);
        levelList=(ListView)findViewById(R.id.level_list);

        Intent intent=getIntent();
        if (intent!=null) {
            gameMode=intent.getIntExtra("mode",1);
        }

        adapter = new LevelAdapter(this);
        levelList.setAdapter(adapter);
        levelList.setOnItemClickListener(this);
        levelList.setSelection(-1);
        AdManager.initAds(SelectLevel.this);
    }

    @Override
    public void onDestroy() {
        AdManager.onDestroyAds(SelectLevel.this);
        soundPlayer.release();
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Row positions are 0-based. With a stored last level of 4 the limit becomes 3, so rows 0
        // to 3 (levels 1 to 4) open and row 4 does nothing. Row 0 is always playable, whatever
        // value is stored.
        int currentLevelsCompleted = GamePrefs.getInstance(context).getLastPlayLevel(gameMode);
        currentLevelsCompleted-=1;
        if (position==0||position<=currentLevelsCompleted) {
            if (gameMode==1) {
                View bgLayer = v.findViewById(R.id.level_item_bg);
                if (bgLayer!=null)
                    bgLayer.setBackgroundResource(R.drawable.levelmenu_pressed);
                Intent intent=new Intent(this,PuzzleBubble.class);
                intent.putExtra("CurrentLevel",position+1);
                startActivity(intent);
            }
            else if(gameMode==2) {
                View bgLayer = v.findViewById(R.id.level_item_bg);
                if (bgLayer!=null)
                    bgLayer.setBackgroundResource(R.drawable.levelmenu_pressed);
                Intent intent=new Intent(this,ArcadeBubble.class);
                intent.putExtra("CurrentLevel",position+1);
                startActivity(intent);
            }
            // The sound plays for any unlocked row, even when the mode matches neither branch and
            // nothing is started.
            soundPlayer.playSound(9);
        }

    }

    @Override
    public void onPause() {
        AdManager.onPauseAds(SelectLevel.this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Asks the list to rebind its rows on every return to this screen, so they are rebuilt
        // after a game has run.
        adapter.notifyDataSetChanged();
        AdManager.onResumeAds(SelectLevel.this);
        AdManager.loadBannerAd(SelectLevel.this, (LinearLayout)findViewById(R.id.ad_area));
    }


}
