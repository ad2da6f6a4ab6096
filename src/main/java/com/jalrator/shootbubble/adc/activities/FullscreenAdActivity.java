/*
 * Shows a landscape ad: a cached image centred at a fixed share of the screen over a dimmed layer,
 * with a close button and label in its top-right corner and a border view around it. createIntent
 * packs the package, image and display flags as extras, and onCreate reads them through
 * readIntent, builds the views and plays the enter animation. Taps go to listener classes that are
 * given this activity. closeAd handles analytics, the recorded answer and the optional app page,
 * then finishes. Asset bitmaps share one array that onDestroy recycles.
 */
package com.jalrator.shootbubble.adc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.ads.AdManager;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.AdState;
import com.jalrator.shootbubble.adc.util.BitmapCache;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.adc.util.IoUtils;
import com.jalrator.shootbubble.adc.widget.BorderView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

public class FullscreenAdActivity extends Activity {

    private static Random random = new Random();
    /**
     * Asset names are decoded into bitmaps at the same index; slot 0 becomes the close button
     * image in onCreate.
     */
    private String[] assetNames = { "close_btn.tex", };
    private static DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

    private ImageView closeButton;
    private RelativeLayout rootLayout;

    private String packageName;
    private String imageName;
    private boolean fullScreen = false;
    private boolean fillMode = false;

    private float screenWidth;
    private float screenHeight;
    private ImageView adImageView;
    /**
     * One slot per asset name, filled by loadBitmaps and released by recycleBitmaps.
     */
    private Bitmap[] bitmaps = new Bitmap[assetNames.length];
    private AppAd adData = null;

    /**
     * Same as the five-argument form with the fill flag off.
     */
    public static Intent createIntent(Activity activity, String packageName, String imageName, int duration) {
        return createIntent(activity, packageName, imageName, duration, false);
    }
    
    /**
     * Returns null when there is no network connection or the GP status is not active, so a caller
     * must check the result before starting the activity. The "full" extra records whether the
     * launching activity is full screen.
     */
    public static Intent createIntent(Activity activity, String packageName, String imageName, int duration, boolean isFillAd) {
        Intent intent = null;
        if (DeviceUtils.isNetworkConnected(activity) && AdState.isActive(AppSettings.getGpStatus())) {
            intent = new Intent();
            intent.putExtra("pname", packageName);
            intent.putExtra("img", imageName);
            intent.putExtra("duration", duration);
            intent.putExtra("full", DeviceUtils.isFullscreen(activity));
            intent.putExtra("fill", isFillAd);
            intent.setClass(activity, FullscreenAdActivity.class);
        }
        return intent;
    }

    /**
     * A stream that cannot be decoded leaves null in its slot; each stream is closed after its
     * decode.
     */
    private void loadBitmaps() {
        for (int i = 0; i < assetNames.length; i++) {
            InputStream is = IoUtils.openAsset(getAssets(), assetNames[i]);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            bitmaps[i] = bitmap;
            IoUtils.closeQuietly(is);
        }
    }
    
    /**
     * Skips null and already recycled slots, so a second call does nothing.
     */
    private void recycleBitmaps() {
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                bitmaps[i].recycle();
            }
        }
    }

    /**
     * With no intent, both names stay null and both flags false. The values are logged as one line
     * such as {pname=...,adImg=...,isFull=true,isFill=false}.
     */
    public void readIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            packageName = mIntent.getStringExtra("pname");
            imageName = mIntent.getStringExtra("img");
            fullScreen = getIntent().getBooleanExtra("full", false);
            fillMode = getIntent().getBooleanExtra("fill", false);
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("pname=").append(this.packageName).append(",");
        sb.append("adImg=").append(this.imageName).append(",");
        sb.append("isFull=").append(this.fullScreen).append(",");
        sb.append("isFill=").append(this.fillMode);
        
        AdLog.log("{" + sb.toString() + "}");
    }

    /**
     * When ad data exists, a fill ad reports "fill_event" with "adview" reported as "yes", and
     * other ads report "iad_event" with the action unchanged. The stored answer also maps "adview"
     * to "yes", so "back" is stored as "back". isClickAds then opens the app page. finish runs in
     * every case, so the screen still closes when no ad was found, with nothing reported.
     */
    public void closeAd(String action, boolean isClickAds) {
        if (adData != null) {
            ApplicationListener app = (ApplicationListener) getApplicationContext();
            if (fillMode) {
                if ("adview".equalsIgnoreCase(action)) {
                    MobclickAgent.onEvent(this, "fill_event", app.buildStats("yes", adData));
                } else {
                    MobclickAgent.onEvent(this, "fill_event", app.buildStats(action, adData));
                }
            } else {
                MobclickAgent.onEvent(this, "iad_event", app.buildStats(action, adData));
            }
            
            String answer = null;
            if ("adview".equalsIgnoreCase(action)) {
                answer = "yes";
            } else {
                answer = action;
            }
            
            DeviceUtils.recordAnswer(app, adData.packageName, answer);
            if (isClickAds) {
                app.openAppPage(this, adData);
            }
        }
        finish();
    }

    /**
     * Scales the layout from 10% to full size around its centre while it fades in, over 500 ms on
     * an accelerating curve. The layout stays invisible from onCreate until this call.
     */
    public final void startEnterAnimation() {
        AnimationSet enterAnim = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);

        enterAnim.addAnimation(alpha);
        enterAnim.addAnimation(scale);
        enterAnim.setStartOffset(0);
        enterAnim.setDuration(500);
        enterAnim.setInterpolator(new AccelerateInterpolator());

        this.rootLayout.startAnimation(enterAnim);
        this.rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // readIntent must run first, because the names it sets drive the ad lookup and the cached
        // image below. The close button needs bitmaps[0] from loadBitmaps.
        readIntent();
        loadBitmaps();
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getWindow().setBackgroundDrawableResource(R.color.adcommon_land_fullscreen_transparent);

        // Landscape: width is always the longer side.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (screenWidth < screenHeight) {
            float tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        // Null when no app matches the package; closeAd then skips all reporting and only
        // finishes.
        adData = ((ApplicationListener) getApplicationContext()).getAppByPackage(packageName, true);

        rootLayout = new RelativeLayout(this);
        rootLayout.setVisibility(View.INVISIBLE);

        this.adImageView = new ImageView(this);
        this.adImageView.setScaleType(ScaleType.CENTER_CROP);
        // The close button's layout rules align to this id.
        this.adImageView.setId(122);

        closeButton = new ImageView(this);
        this.closeButton.setScaleType(ScaleType.FIT_XY);
        this.closeButton.setImageBitmap(this.bitmaps[0]);

        // The ad box takes 750/854 of the screen width, has a 750:450 shape and is centred. On
        // 1280x720: adw = 960000/854 ≈ 1124.1, adh ≈ 674.5, adx ≈ 77.9 and ady ≈ 22.8, each
        // truncated to int in the layout params.
        float adw = (screenWidth * 750) / 854;
        float adh = adw * 450 / 750;
        float adx = (screenWidth - adw) / 2;
        float ady = (screenHeight - adh) / 2;

        // The ARGB colour with alpha 0x33 dims whatever shows behind the ad.
        rootLayout.setBackgroundColor(0x33000000);

        LayoutParams _imageLP = new LayoutParams((int) adw, (int) adh);
        // A 46 dp square pinned to the image's top-right corner, inset 5 px.
        LayoutParams _closeLP = new LayoutParams(
        		DeviceUtils.dpToPx(this, 46.0f), DeviceUtils.dpToPx(this, 46.0f));
        _closeLP.addRule(RelativeLayout.ALIGN_TOP, 122);
        _closeLP.addRule(RelativeLayout.ALIGN_RIGHT, 122);
        _closeLP.topMargin = 5;
        _closeLP.rightMargin = 5;
        
        LayoutParams _closeHotZoneLP = new LayoutParams(
        		DeviceUtils.dpToPx(this, 46.0f), DeviceUtils.dpToPx(this, 46.0f));
        _closeHotZoneLP.addRule(RelativeLayout.ALIGN_TOP, 122);
        _closeHotZoneLP.addRule(RelativeLayout.ALIGN_RIGHT, 122);
        
        // The border is 7 px larger than the image on every side, hence +14 here and the -7
        // margins below.
        LayoutParams _borderLP = new LayoutParams((int) adw + 14, (int) adh + 14);

        _imageLP.leftMargin = (int) adx;
        _imageLP.topMargin = (int) ady;

        rootLayout.addView(this.adImageView, _imageLP);
        rootLayout.addView(closeButton, _closeLP);
        closeButton.setOnClickListener(new CloseClickListener(this));
        TextView closeLabel = new TextView(this);
        closeLabel.setText("Close");
        closeLabel.setTextColor(Color.WHITE);
        closeLabel.setGravity(Gravity.CENTER);
        // A copy of the button's params puts the label exactly over the button.
        rootLayout.addView(closeLabel, new LayoutParams(_closeLP));
        
        _borderLP.leftMargin = _imageLP.leftMargin - 7;
        _borderLP.topMargin = _imageLP.topMargin - 7;

        final BorderView borderView = new BorderView(this);
        rootLayout.addView(borderView, _borderLP);

        setContentView(rootLayout);

        // Cache lookups are keyed by the MD5 hex of the image name.
        String imgFileMd5 = BitmapCache.md5Hex(imageName);
        Bitmap bmp = BitmapCache.getBitmap(imgFileMd5);
        this.adImageView.setImageBitmap(bmp);
        this.adImageView.setOnClickListener(new AdClickListener(this));
        startEnterAnimation();
    }

    @Override
    public void onDestroy() {
        // Bitmaps are recycled before the fields are cleared, as the views showing them go away
        // with the activity.
        recycleBitmaps();
        this.adData = null;
        this.packageName = null;
        this.imageName = null;
        this.fullScreen = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as a "back" answer and does not open the app page. Returning true keeps the
        // default handler from also acting on the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAd("back", false);
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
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
        // Full screen is reapplied on every resume from the launcher's state; any exception from
        // the window call is ignored.
        try {
            if (fullScreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
        }
    }
}
