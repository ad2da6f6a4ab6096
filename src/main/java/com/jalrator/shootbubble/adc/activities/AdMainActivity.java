/*
 * Shows a full-screen promotional ad for one app and turns the user's reaction into a recorded
 * answer. createIntent packs the caller's state into extras, and readIntentExtras unpacks them in
 * onCreate. onCreate then builds either an animated view from a cached GIF file or an ImageView,
 * and may post an AutoCloseTask after the configured delay. Touches and the back key both end in
 * closeAd, which logs an analytics event, records the answer, optionally opens the app page and
 * finishes the activity.
 */
package com.jalrator.shootbubble.adc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.ads.AdManager;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.AdState;
import com.jalrator.shootbubble.adc.util.BitmapCache;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.adc.widget.gif.GifImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;

public class AdMainActivity extends Activity {
	private String packageName;
	private String adImage;
	private boolean isFull = false;
	private boolean isFill = false;
	private boolean isPortrait = true;

	/**
	 * Close hotspot in a 480x800 reference layout, covering the top 150 units across the full
	 * width. onTouchEvent scales each touch into this space before testing it.
	 */
	private Rect closeRect = new Rect(0, 0, 480, 150);
	/**
	 * Screen pixels per reference unit, set in onCreate. For example, a 1080x1920 screen gives
	 * scaleX 2.25 and scaleY 2.4.
	 */
	private float scaleX;
	private float scaleY;

	private AppAd adInfo = null;

	private int duration;
	String adTag;
	private View adView;

	public static Intent createIntent(Activity activity, String pname,
			String adImage, int duration) {
		return createIntent(activity, pname, adImage, duration, false);
	}

	/**
	 * Returns null when there is no network connection or the stored status is not active, so
	 * callers must check before starting it. The extra keys here must match those read in
	 * readIntentExtras. isFlip is stored under "fill" and later chooses the analytics event name.
	 */
	public static Intent createIntent(Activity activity, String pname,
			String adImage, int duration, boolean isFlip) {
		Intent intent = null;
		if (DeviceUtils.isNetworkConnected(activity)
				&& AdState.isActive(AppSettings.getGpStatus())) {
			
			intent = new Intent();
			intent.putExtra("pname", pname);
			intent.putExtra("img", adImage);
			intent.putExtra("duration", duration);
			intent.putExtra("full", DeviceUtils.isFullscreen(activity));
			intent.putExtra("fill", isFlip);
			intent.putExtra("port", DeviceUtils.isPortrait(activity));

			intent.setClass(activity, AdMainActivity.class);
		}

		return intent;
	}

	public void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			packageName = intent.getStringExtra("pname");
			adImage = intent.getStringExtra("img");
			// A missing duration defaults to 8000 ms. A value of zero or less means onCreate posts
			// no delayed task.
			duration = intent.getIntExtra("duration", 8000);
			isFull = getIntent().getBooleanExtra("full", false);
			isPortrait = getIntent().getBooleanExtra("port", true);
			isFill = getIntent().getBooleanExtra("fill", false);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("pname=").append(packageName).append(",");
		sb.append("adImg=").append(adImage).append(",");
		sb.append("duration=").append(duration).append(",");
		sb.append("isFull=").append(isFull).append(",");
		sb.append("isFill=").append(isFill).append(",");
		sb.append("isPort=").append(isPortrait);
		sb.append("}");
		AdLog.logWithTag("Ads.FullScreen", sb.toString());
	}

	/**
	 * answer is the label recorded for the ad, for example "yes", "no" or "back", and clicked also
	 * opens the app page. When no ad was found for the package, nothing is recorded and the
	 * activity just finishes.
	 */
	public void closeAd(String answer, boolean clicked) {
		if (adInfo != null) {
			ApplicationListener applicationContext = (ApplicationListener) getApplicationContext();
			if(isFill) {
				MobclickAgent.onEvent(this, "fill_event", applicationContext.buildStats(answer, adInfo));
			} else {
				MobclickAgent.onEvent(this, "full_event", applicationContext.buildStats(answer, adInfo));
			}
			
			DeviceUtils.recordAnswer(applicationContext, adInfo.packageName,
					answer);
			if (clicked) {
				applicationContext.openAppPage(this, adInfo);
			}
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();

		// Orientation follows the one the launching activity had, as captured by createIntent.
		if (isPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Android requires window features to be requested before setContentView, which is called
		// later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ApplicationListener appliction = (ApplicationListener) getApplication();

		adInfo = appliction.getAppByPackage(packageName, true);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// The animated path needs the GIF to already be in the cache directory, stored under the
		// MD5 hex of its URL. Any failure opening or decoding it resets adView, so the static
		// fallback below runs instead.
		if (adImage != null && adImage.toLowerCase().endsWith(".gif")
				&& AppSettings.isFlashFeature()) {
			String key = BitmapCache.md5Hex(adImage);
			GifImageView gifView = new GifImageView(this);
			String cacheFileName = AppSettings.cacheDir + File.separator + key;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(cacheFileName);
				gifView.setGifImage(fileInputStream);
				adView = gifView;

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);

				layout.addView(adView, params);
				if (AppSettings.screenWidth > 480) {
					layout.setBackgroundResource(R.drawable.adcommon_more_listbg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				adView = null;
			}
		}

		if (adView == null) {
			adView = new ImageView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			layout.addView(adView, params);
			// Remote images are looked up in BitmapCache under the same MD5 key. Any other value
			// is parsed as a numeric drawable resource id, and anything unparseable, including
			// null, falls back to adcommon_full_b.
			if (adImage != null && adImage.startsWith("http://")) {
				String key = BitmapCache.md5Hex(adImage);
				Bitmap bitmap = BitmapCache.getBitmap(key);
				adView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				int result = R.drawable.adcommon_full_b;
				try {
					result = Integer.parseInt(adImage);
				} catch (Exception e) {
				}
				adView.setBackgroundResource(result);
			}
		}

		setContentView(layout);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The reference size of 480x800 matches the space closeRect is defined in.
		scaleX = (float) metrics.widthPixels / 480;
		scaleY = (float) metrics.heightPixels / 800;
		// The Handler is created on the main thread here, so the task runs on that thread after
		// duration milliseconds.
		if (duration > 0) {
			Handler handler = new Handler();
			AutoCloseTask autoCloseTask = new AutoCloseTask(this);
			handler.postDelayed(autoCloseTask, duration);
		}

		AdManager.initAds(this);

	}

	@Override
	public void onDestroy() {
		adInfo = null;
		packageName = null;
		adImage = null;
		isFull = false;
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed so the ad closes through closeAd and is recorded as "back" instead
			// of taking the default finish.
			closeAd("back", false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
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
		
		try {
			// hide the status bar
			Window win = getWindow();
			// The status bar is hidden again on every resume, and any failure is ignored.
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {

		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touch coordinates are mapped into the 480x800 reference space. With scales of 2.25 by
		// 2.4, a tap at (540, 300) becomes (240, 125), which lies inside closeRect, so the answer
		// is "no". A tap anywhere else counts as a click with answer "yes". getAction is compared
		// unmasked, so only a plain ACTION_UP closes the ad, and every event is consumed.
		int x = (int) (event.getX() / scaleX);
		int y = (int) (event.getY() / scaleY);
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			boolean isCloseIt = closeRect.contains(x, y);
			AdLog.logWithTag("Ads.FullScreen", "x:" + x + ",y:" + y
					+ ",click close position " + isCloseIt);
			if (isCloseIt) {
				closeAd("no", false);
			} else {
				closeAd("yes", true);
			}
		}

		return true;
	}

}
