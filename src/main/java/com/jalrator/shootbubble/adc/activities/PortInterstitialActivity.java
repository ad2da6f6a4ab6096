/*
 * Shows a portrait interstitial laid out on a 480x800 design that is scaled to the real screen. It
 * holds a background image, the ad image framed in white, a Download button, and a top-right
 * corner with a hidden close icon and label plus a small spinner. createIntent packs the package,
 * image, display duration and flags as extras. onCreate reads them with readIntent, then builds
 * everything in setupViews, which also schedules ShowContentRunnable after the duration. The ad is
 * an animated GIF from the cache directory when possible, otherwise a cached bitmap. closeAd
 * reports the outcome, records the answer and finishes.
 */
package com.jalrator.shootbubble.adc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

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
import com.jalrator.shootbubble.adc.widget.gif.GifImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

public class PortInterstitialActivity extends Activity {

    private static Random random = new Random();

    ImageView  cancelImage;
    TextView   cancelLabel;
    ProgressBar progressBar;
    LinearLayout adContainer;

    private RelativeLayout rootLayout;
    private Button closeButton;

    private String packageName;
    private String imageName;
    private int    durationMs;

    /**
     * setupViews relies on this order: 0 background, 1 button at rest, 2 button pressed, 3 close
     * icon.
     */
    private String[] assetNames = { "main_bg.tex", "download.tex", "download_click.tex", "cancel.tex" };
    private boolean  fullScreen = false;
    private boolean  fillMode   = false;
    /**
     * Sizes and margins are in pixels on the 480x800 design; setupViews multiplies them by the
     * screen-to-design ratios.
     */
    private int adWidth = 418;
    private int adHeight = 250;
    private int padding = 3;
    private int adTopMargin = 202;
    private int closeWidth = 217;
    private int closeHeight = 116;
    /**
     * setupViews adjusts this in place for the title bar before scaling.
     */
    private int closeTopBase = 560;

    private int spareHeight = 202;
    private int spareOffset = 70;
    private ImageView adImageView;
    /**
     * One slot per asset name, filled by loadBitmaps and released by recycleBitmaps.
     */
    private Bitmap[]  bitmaps = new Bitmap[assetNames.length];
    private AppAd     adData  = null;
    private Handler   handler;

    public static Intent createIntent(Activity activity, String packageName, String imageName, int duration) {
        return createIntent(activity, packageName, imageName, duration, false);
    }
    
    /**
     * Returns null without a network connection or when the GP status is not active, so callers
     * must check. The duration extra sets how long setupViews waits before posting
     * ShowContentRunnable.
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
            intent.setClass(activity, PortInterstitialActivity.class);
        }
        return intent;
    }

    /**
     * A stream that fails to decode leaves null in its slot; each stream is closed after its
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
     * Skips null and already recycled slots, so repeated calls do nothing more.
     */
    private void recycleBitmaps() {
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                bitmaps[i].recycle();
            }
        }
    }
    
    /**
     * Must run once per instance, since it changes closeTopBase in place and a second call would
     * shift the button again.
     */
    private void setupViews() {
        // Shift the button to account for the title bar, or the missing one in full screen.
        if (!fullScreen) {
            // Example: a 50 px title bar turns the 560 base into 510; in full screen the base
            // becomes 585.
            closeTopBase -= DeviceUtils.getTitleBarHeight(this);
        } else {
            closeTopBase += 25;
        }

        // Bitmaps must load before the background below takes bitmaps[0].
        loadBitmaps();

        // Null when no app matches; closeAd then skips reporting.
        this.adData = ((ApplicationListener) getApplicationContext()).getAppByPackage(packageName, true);

        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setBackgroundDrawable(new BitmapDrawable(this.bitmaps[0]));
        // Stays GONE until startEnterAnimation shows it.
        this.rootLayout.setVisibility(View.GONE);

        // Widths and heights both scale by scaleX, which keeps their proportions; only top margins
        // use scaleY. On 720x1280, scaleX is 1.5 and scaleY is 1.6, so the 418x250 ad becomes
        // 627x375 px and the 3 px padding becomes 4.
        float scaleX = AppSettings.screenWidth / 480.0f;
        float scaleY = AppSettings.screenHeight / 800.0f;

        setContentView(this.rootLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts true so the static image path runs unless every GIF step succeeds, including when
        // imageName is null.
        boolean renderGifFailed = true;
        if (imageName != null) {
            // A GIF is used only for names ending in .gif in any letter case, and only with the
            // flash feature on.
            if (imageName.toLowerCase().endsWith(".gif") && AppSettings.isFlashFeature()) {
                GifImageView gifImage = new GifImageView(this);
                String imgFileMd5 = BitmapCache.md5Hex(imageName);
                // The GIF file is named by the MD5 hex of the image name inside the cache
                // directory. A missing file makes FileInputStream throw, which falls through to
                // the static image.
                String imgFilePath = AppSettings.cacheDir + File.separator + imgFileMd5;
                try {
                    gifImage.setGifImage(new FileInputStream(imgFilePath));
                    // Uses the same id, 0x65, as the static image view below.
                    gifImage.setId(0x65);
                    int innerPadding = (int) (this.padding * scaleX);
                    gifImage.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                    gifImage.setBackgroundColor(Color.WHITE);
                    LayoutParams _imageLP = new LayoutParams((int) (this.adWidth * scaleX), (int) (this.adHeight * scaleX));
                    _imageLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Screens at most 320 px wide lift the ad 20 px. On 720x1280: 202 * 1.6 =
                    // 323.2, giving a 323 px top margin.
                    _imageLP.topMargin = (int) (this.adTopMargin * scaleY - (AppSettings.screenWidth <= 320 ? 20 : 0));
                    _imageLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    this.rootLayout.addView(gifImage, _imageLP);
                    // The frame is 14 px larger in each dimension and placed 7 px higher than the
                    // image.
                    LayoutParams _borderLP = new LayoutParams((int) (this.adWidth * scaleX) + 14, (int) (this.adHeight * scaleX) + 14);
                    _borderLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    _borderLP.leftMargin = _imageLP.leftMargin - 7;
                    _borderLP.topMargin = _imageLP.topMargin - 7;
                    BorderView borderView = new BorderView(this);
                    this.rootLayout.addView(borderView, _borderLP);
                    gifImage.setOnClickListener(new AdViewClickListener(this));
                    renderGifFailed = false;
                } catch (Exception e) {
                    renderGifFailed = true;
                    e.printStackTrace();
                }
            }
        }
        // The static path uses the same size, padding, white frame and position as the GIF, but
        // adds no border view.
        if (renderGifFailed) {
            this.adImageView = new ImageView(this);
            this.adImageView.setId(0x65);
            int innerPadding = (int) (this.padding * scaleX);
            this.adImageView.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
            this.adImageView.setBackgroundColor(Color.WHITE);
            this.adImageView.setScaleType(ScaleType.FIT_XY);
            LayoutParams _imageLP = new LayoutParams((int) (this.adWidth * scaleX), (int) (this.adHeight * scaleX));
            _imageLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _imageLP.topMargin = (int) (this.adTopMargin * scaleY - (AppSettings.screenWidth <= 320 ? 20 : 0));
            _imageLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Cache lookups use the MD5 hex of the image name as key.
            Bitmap bmp = BitmapCache.getBitmap(BitmapCache.md5Hex(imageName));
            this.adImageView.setImageBitmap(bmp);
            this.rootLayout.addView(this.adImageView, _imageLP);
            // The static image and the GIF hand taps to different listener classes.
            this.adImageView.setOnClickListener(new AdViewTapListener(this));
        }
        // Labelled Download and wired to YesClickListener.
        this.closeButton = new Button(this);
        this.closeButton.setId(0x66);
        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the pressed image must be added
        // before the empty catch-all state.
        sld.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(this.bitmaps[2]));
        sld.addState(new int[0], new BitmapDrawable(this.bitmaps[1]));
        this.closeButton.setBackgroundDrawable(sld);
        this.closeButton.setText("Download");
        this.closeButton.setTextColor(Color.WHITE);
        LayoutParams _closeLP = new LayoutParams((int) (this.closeWidth * scaleX), (int) (this.closeHeight * scaleX));
        _closeLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _closeLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // On 720x1280 in full screen: (560 + 25) * 1.6 = 936 px. Screens at most 320 px wide raise
        // it 5 px.
        _closeLP.topMargin = (int) (this.closeTopBase * scaleY - (AppSettings.screenWidth <= 320 ? 5 : 0));
        this.rootLayout.addView(this.closeButton, _closeLP);
        this.closeButton.setOnClickListener(new YesClickListener(this));

        // The close icon and label start GONE in the 30 dp top-right slot, inset 5 px.
        cancelImage = new ImageView(this);
        cancelImage.setScaleType(ScaleType.FIT_XY);
        cancelImage.setImageBitmap(bitmaps[3]);
        cancelImage.setVisibility(View.GONE);
        LayoutParams _cancelLP = new LayoutParams(DeviceUtils.dpToPx(this, 30.0f), DeviceUtils.dpToPx(this, 30.0f));
        _cancelLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _cancelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        _cancelLP.topMargin = 5;
        _cancelLP.rightMargin = 5;
        rootLayout.addView(cancelImage, _cancelLP);
        
        // NoClickListener receives taps on the close icon.
        cancelImage.setOnClickListener(new NoClickListener(this));

        cancelLabel = new TextView(this);
        cancelLabel.setText("Close");
        cancelLabel.setTextSize(9);
        cancelLabel.setTextColor(Color.WHITE);
        cancelLabel.setGravity(Gravity.CENTER);
        cancelLabel.setVisibility(View.GONE);
        // A copy of the icon's params puts the label directly over it.
        rootLayout.addView(cancelLabel, new LayoutParams(_cancelLP));
        
        // Reuses the icon's params, so the small spinner sits in the same corner while the icon is
        // hidden.
        adContainer = new LinearLayout(this);
        rootLayout.addView(adContainer, _cancelLP);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = 5;
        adContainer.addView(progressBar, params);
        
        startEnterAnimation();
        handler = new Handler();
        // ShowContentRunnable runs after durationMs on the main thread's queue. onDestroy removes
        // every pending callback, so it cannot run after the activity is gone.
        handler.postDelayed(new ShowContentRunnable(this), durationMs);
    }

    public void readIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            packageName = mIntent.getStringExtra("pname");
            imageName = mIntent.getStringExtra("img");
            // Duration defaults to 8000 ms when the extra is absent.
            this.durationMs = mIntent.getIntExtra("duration", 8000);
            this.fullScreen = getIntent().getBooleanExtra("full", false);
            this.fillMode = getIntent().getBooleanExtra("fill", false);
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("pname=").append(this.packageName).append(",");
        sb.append("adImg=").append(this.imageName).append(",");
        sb.append("duration=").append(this.durationMs).append(",");
        sb.append("isFill=").append(this.fillMode).append(",");
        sb.append("isFull=").append(this.fullScreen);
        
        AdLog.logWithTag("Ads.Port", "{" + sb.toString() + "}");
    }

    /**
     * Handles outcomes the same way as the landscape screen. Fill ads report "fill_event" with
     * "adview" sent as "yes"; other ads report "iad_event" with the raw action. The stored answer
     * maps "adview" to "yes". isClickAds opens the app page, and the activity finishes even
     * without ad data.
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
     * Scales the layout from 10% to full size about its centre while it fades in, over 500 ms on
     * an accelerating curve.
     */
    public final void startEnterAnimation() {
        AnimationSet enterAnim = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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
        // Must come before setupViews, since Android only accepts window features before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readIntent();
        setupViews();
    }

    @Override
    public void onDestroy() {
        // The pending ShowContentRunnable is dropped first, so it cannot run once the bitmaps are
        // recycled.
        handler.removeCallbacksAndMessages(null);
        recycleBitmaps();
        this.adData = null;
        this.packageName = null;
        this.imageName = null;
        this.fullScreen = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is recorded as "back" and does not open the app page. Returning true stops default
        // back handling.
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
        // Reapplies the launcher's full-screen state on each resume; exceptions from the window
        // call are ignored.
        try {
            if (fullScreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
