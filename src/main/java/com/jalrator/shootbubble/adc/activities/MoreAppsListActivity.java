/*
 * Lists promoted apps from the application in a ListActivity. When promotions exist and the
 * feature flag is set, it also shows an auto-advancing featured gallery with one navigation dot
 * per item. A Timer fires a RefreshTimerTask every 6 seconds after a 2 second delay, alongside a
 * RefreshHandler, and currentIndex modulo the featured count marks the selected dot. Tapping a
 * list row logs a "more_event" and opens that app's page.
 */
package com.jalrator.shootbubble.adc.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.AdManager;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.JsonCallback;
import com.jalrator.shootbubble.adc.widget.AutoAdGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class MoreAppsListActivity extends ListActivity implements JsonCallback {
	private MoreAppsAdapter listAdapter;
	List apps;
	
	/*
	 * 畅销游戏轮播
	 */
	private TextView featureGamesLink;
	private GalleryAdapter galleryAdapter;
	List featuredApps; 
	AutoAdGallery gallery;
	private LinearLayout navigationDots;
	int currentIndex;
	Handler handler;
	private Timer timer;

	/**
	 * With init true, adds one dot per featured app to navigationDots. Otherwise it re-skins the
	 * existing dots and skips any missing child. The selected dot is currentIndex modulo the
	 * count, so currentIndex 7 with 3 apps selects dot 1. featuredApps must be non-null, and an
	 * empty list adds or changes nothing.
	 */
	void updateNavigationDots(boolean init) {
		if (init) {
			int currSize = featuredApps.size();
			for (int i = 0; i < currSize; i++) {
				ImageView dot = new ImageView(this);
				if (i != currentIndex % currSize) {
					dot.setImageDrawable(getResources().getDrawable(
							R.drawable.adcommon_dot_normal));
				} else {
					dot.setImageDrawable(getResources().getDrawable(
							R.drawable.adcommon_dot_selected));
				}
				dot.setPadding(5, 10, 5, 10);
				navigationDots.addView(dot);
			}
		} else {
			int currSize = featuredApps.size();
			for (int i = 0; i < currSize; i++) {
				ImageView dot = (ImageView) navigationDots.getChildAt(i);
				if (dot != null) {
					if (i != currentIndex % currSize) {
						dot.setImageDrawable(getResources().getDrawable(
								R.drawable.adcommon_dot_normal));
					} else {
						dot.setImageDrawable(getResources().getDrawable(
								R.drawable.adcommon_dot_selected));
					}
					dot.setPadding(5, 10, 5, 10);
				}
			}

		}
	}

	@Override
	public void onJsonResult(JSONObject jsonObject) {
		// The JSON result itself is not used. runOnUiThread runs the layout task at once when
		// already on the UI thread and posts it otherwise.
		runOnUiThread(new AdAreaLayoutTask(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adcommon_more_apps_listview);
		
		ApplicationListener appliction = (ApplicationListener) getApplication();
		
		apps = appliction.getAppList();
		listAdapter = new MoreAppsAdapter(this);

		featureGamesLink = (TextView) findViewById(R.id.feature_games);
		featureGamesLink.setText(AdConstants.featuredTitle);
		featureGamesLink.setOnClickListener(new DebugToggleListener(this));
		
		// 畅销游戏轮播条
		gallery = (AutoAdGallery) findViewById(R.id.gallery);
		navigationDots = (LinearLayout) findViewById(R.id.navigation);
		gallery.setOnItemSelectedListener(new GallerySelectListener(this));
		gallery.setOnItemClickListener(new MoreAppsItemClickListener(this));

		featuredApps = appliction.getPromoList();
		// The handler and timer are created only here, so both stay null when promotions are
		// hidden. This is why onDestroy checks timer before cancelling it.
		if ((featuredApps != null) && featuredApps.size() > 0 && AdConstants.FEATURE_TP_ENABLE_CONFIG) {
			gallery.setVisibility(View.VISIBLE);
			navigationDots.setVisibility(View.VISIBLE);
			galleryAdapter = new GalleryAdapter(this, this, featuredApps);
			gallery.setAdapter(galleryAdapter);
			
			updateNavigationDots(true);
			handler = new RefreshHandler(this);
			timer = new Timer();
			int DELAY = 2000;
			int PERIOD = 6000;
			timer.scheduleAtFixedRate(new RefreshTimerTask(this), DELAY, PERIOD);			
		} else {// Hide Promotions
			gallery.setVisibility(View.GONE);
			navigationDots.setVisibility(View.GONE);
		}
		
		setListAdapter(listAdapter);
		AdManager.initAds(this);
		AdManager.loadBannerAd(this, (LinearLayout) findViewById(R.id.ad_area));
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroyAds(this);
		super.onDestroy();
        // Cancelling stops any further timer tasks from running against the destroyed activity.
        if (timer != null) {  
    	   timer.cancel ();  
    	   timer = null;
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position is used directly as an index into apps, and the event label carries it, for
		// example "list[3]".
		AppAd appAd = (AppAd) apps.get(position);
		if (appAd != null) {
			ApplicationListener appliction = (ApplicationListener) getApplication();
			MobclickAgent.onEvent(this, "more_event", appliction.buildStats("list["+position+"]", appAd));
			appliction.openAppPage(this, appAd);
		}
	}

	@Override
	public void onPause() {
		AdManager.onPauseAds(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.onResumeAds(this);
	}
}
