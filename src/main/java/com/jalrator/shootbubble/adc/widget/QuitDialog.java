/*
 * Builds a full-screen translucent quit prompt that promotes one app (icon and title) and one
 * banner image, with More Games, Yes and No buttons. The promoted entries rotate: static indexes,
 * shared by every instance, step through the application's ad and promo lists, or through online
 * config values when those lists are empty. onCreate lays out the views, picks both ads, binds a
 * separate listener object to each clickable view and starts an entrance animation. Listener
 * classes in this package, such as the Yes and background handlers, read and write the
 * package-private fields directly, so those fields are the dialog's shared state.
 */
package com.jalrator.shootbubble.adc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuitDialog extends Dialog {
	Activity activity;
	DismissCallback noCallback;
	/**
	 * May be null; the Yes handler then finishes the activity instead of calling back.
	 */
	ConfirmCallback yesCallback;

	private RelativeLayout panel;
	private RelativeLayout itemLayout;
	private UrlImageView iconImage;
	private UrlImageView galleryImage;
	private ImageView noButton;
	private ImageView yesButton;
	private ImageView moreButton;
	private TextView titleText;

	/**
	 * Set by onCreate from nextAd(). It stays null when there is neither a loaded ad nor a usable
	 * config entry, and then the default title and placeholder icon remain.
	 */
	AppAd currentAd = null;
	AppAd galleryAd = null;

	/**
	 * Static, so the rotation carries on across dialogs; each pick uses index % list size and then
	 * increments. With 3 ads and adIndex 4, the entry at index 1 is shown.
	 */
	private static int adIndex = 0;
	private static int galleryIndex = 0;

	ApplicationListener app;

	/**
	 * Each click handler writes its action name here just before building the stats it sends with
	 * "quit_event".
	 */
	String lastAction;
	int bgClickCount = 0;
	/**
	 * Advanced once per onCreate and used to cycle the entrance animation when the style config is
	 * negative.
	 */
	public static int showCount = 0;
	private RelativeLayout rootLayout;

	/**
	 * The activity's Application must implement ApplicationListener, or the cast throws
	 * ClassCastException.
	 */
	public QuitDialog(Activity activity, ConfirmCallback yesCallback) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.app = (ApplicationListener) activity.getApplication();
		this.yesCallback = yesCallback;
	}

	/**
	 * Must run only after onCreate has created every view used here, or setOnClickListener would
	 * be called on null.
	 */
	private void bindListeners() {
		moreButton.setOnClickListener(new MoreClickListener(this));

		yesButton.setOnClickListener(new YesClickListener(this));

		noButton.setOnClickListener(new NoClickListener(this));

		itemLayout.setOnClickListener(new IconClickListener(this));

		galleryImage.setOnClickListener(new ImageClickListener(this));

		panel.setOnClickListener(new BackgroundClickListener(this));

		setOnDismissListener(new DismissListener(this));

	}

	/**
	 * Returns the next app to promote, or null when neither the loaded list nor the "ad_msg"
	 * config yields one.
	 */
	public AppAd nextAd() {

		List<AppAd> ads = app.getAppList();
		AppAd ad = null;

		// fall back to the online config when no ads are loaded
		if (ads == null || ads.size() <= 0) {

			// The "ad_msg" online config is parsed into a name-to-value map. Only keys containing
			// a dot are kept and used as package names, with the value as display name; for
			// example, from {"com.a.b":"Bubble","note":"x"} only "com.a.b" survives.
			Map<String, String> text = DeviceUtils
					.parseBraceMap(MobclickAgent.getConfigParams(app,
							"ad_msg"));

			// keys mirrors tmp's insertion order so that an entry can be picked by position.
			List<String> keys = new ArrayList<String>();
			Map<String, String> tmp = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> e : text.entrySet()) {
				String name = e.getKey();
				String pkgname = e.getValue();
				if (name.indexOf('.') >= 0) {
					tmp.put(name, pkgname);
					keys.add(name);
				}
			}
			if (tmp.size() > 0) {
				// For example, with two usable keys and adIndex 5, keys.get(1) is requested.
				String name = keys.get(adIndex % tmp.size());
				ad = app.getAppByPackage(name, true);
				// The display name is looked up under the returned ad's packageName, not under the
				// requested key.
				ad.name = tmp.get(ad.packageName);
				adIndex++;
			}

		} else {
			// Locking the list keeps the size read and the get together, so the index is taken
			// against the same size.
			synchronized (ads) {
				int s = ads.size();
				ad = ads.get(adIndex % s);
				adIndex++;
			}
		}

		return ad;
	}

	/**
	 * Uses the same rotation as nextAd() but with galleryIndex over the promo list. The fallback
	 * reads the "pname" field of the "ad_interstitial" config as a comma-separated list of
	 * packages; for "a.b,c.d" with galleryIndex 3, "c.d" is chosen.
	 */
	public AppAd nextGalleryAd() {
		List<AppAd> ads = app.getPromoList();
		AppAd ad = null;
		if (ads == null || ads.size() <= 0) {

			Map<String, String> text = DeviceUtils
					.parseBraceMap(MobclickAgent.getConfigParams(activity,
							"ad_interstitial"));
			String names = text.get("pname");

			String[] ids = DeviceUtils.split(names, ",", true);
			// When the list is null or empty the result stays null, and the placeholder banner is
			// kept.
			if (ids != null && ids.length > 0) {
				String id = ids[galleryIndex % ids.length];
				ad = app.getAppByPackage(id, true);
				galleryIndex++;
			}

		} else {
			synchronized (ads) {
				int s = ads.size();
				ad = ads.get(galleryIndex % s);
				galleryIndex++;
			}
		}

		return ad;
	}

	/**
	 * Each label takes layout params built from a button's params and is added after that button,
	 * so its text draws over the button image. Size 12 uses the sp unit.
	 */
	private void addLabel(String text, int color, RelativeLayout.LayoutParams buttonParams) {
		TextView label = new TextView(activity);
		label.setText(text);
		label.setTextColor(color);
		label.setTextSize(12);
		label.setGravity(Gravity.CENTER);
		panel.addView(label, new RelativeLayout.LayoutParams(buttonParams));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sizes are scaled from the screen's short side over 480 and its long side over 800. On
		// 720x1280 this gives ratio 1.5 and ratioy 1.6, so the panel is 616x568 px. Widths,
		// heights and side margins use ratio, while top and bottom margins use ratioy.
		int minScreenSize = Math.min(AppSettings.screenWidth,
				AppSettings.screenHeight);
		float ratio = minScreenSize / 480.0f;
		int maxScreenSize = Math.max(AppSettings.screenWidth,
				AppSettings.screenHeight);
		float ratioy = maxScreenSize / 800.0f;

		rootLayout = new RelativeLayout(activity);
		panel = new RelativeLayout(activity);
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(
				(int) (411.0f * ratio), (int) (379.0f * ratio));
		panel.setBackgroundResource(R.drawable.adcommon_quit_bg);
		pm.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(panel, pm);

		// more info button
		moreButton = new ImageView(activity);
		RelativeLayout.LayoutParams mlm = new RelativeLayout.LayoutParams(
				(int) (411.0f * ratio), (int) (25.0f * ratio));
		mlm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mlm.topMargin = (int) (25.0f * ratioy);
		moreButton.setImageResource(R.drawable.adcommon_quit_more);
		moreButton.setBackgroundColor(Color.TRANSPARENT);
		// Fixed ids let sibling views' RelativeLayout rules (BELOW, RIGHT_OF, LEFT_OF) point at
		// these views. Each id is set before getId() is read for a rule.
		moreButton.setId(20);
		panel.addView(moreButton, mlm);

		// the layout for icon + text
		itemLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams llm = new RelativeLayout.LayoutParams(
				(int) (318.0f * ratio), (int) (115.0f * ratio));
		llm.addRule(RelativeLayout.BELOW, moreButton.getId());
		llm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llm.topMargin = (int) (10.0f * ratioy);
		itemLayout.setBackgroundResource(R.drawable.adcommon_quit_item_bg);
		itemLayout.setId(40);
		panel.addView(itemLayout, llm);

		// icon
		iconImage = new UrlImageView(activity);
		RelativeLayout.LayoutParams lm = new RelativeLayout.LayoutParams(
				(int) (72.0f * ratio), (int) (72.0f * ratio));
		lm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lm.addRule(RelativeLayout.CENTER_VERTICAL);
		lm.leftMargin = (int) (15.0f * ratio);
		iconImage.setImageResource(R.drawable.adcommon_more_icon);
		iconImage.setId(50);
		itemLayout.addView(iconImage, lm);
		// Each dialog creation advances the shared ad rotation by one.
		currentAd = nextAd();
		if (currentAd != null && currentAd.iconUrl != null) {
			if (currentAd.iconUrl.startsWith("http://")) {
				iconImage.loadUrl(activity, currentAd.iconUrl);
			}
		}

		// title
		titleText = new TextView(activity);
		RelativeLayout.LayoutParams tlm = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tlm.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());
		tlm.leftMargin = (int) (18.0f * ratio);
		tlm.topMargin = (int) (25.0f * ratio);

		String title = "Classic Free Game";
		if (currentAd != null) {
			title = currentAd.name;
		}
		titleText.setText(title);
		titleText.setTextColor(Color.BLACK);
		titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		itemLayout.addView(titleText, tlm);

		// gallery image
		galleryImage = new UrlImageView(activity);
		RelativeLayout.LayoutParams glm = new RelativeLayout.LayoutParams(
				(int) (312.0f * ratio), (int) (117.0f * ratio));
		glm.addRule(RelativeLayout.BELOW, itemLayout.getId());
		glm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		glm.topMargin = (int) (5.0f * ratioy);
		galleryImage.setImageResource(R.drawable.adcommon_more_gallery_item);
		// One scaled pixel of padding over a white background gives the banner a thin white frame.
		int pad = (int) (1.0f * ratio);
		galleryImage.setPadding(pad, pad, pad, pad);
		galleryImage.setBackgroundColor(Color.WHITE);
		panel.addView(galleryImage, glm);
		galleryAd = nextGalleryAd();
		if (galleryAd != null && galleryAd.adImageUrl != null) {
			if (galleryAd.adImageUrl.startsWith("http://")) {
				galleryImage.loadUrl(activity, galleryAd.adImageUrl);
			}
		}

		// no button
		noButton = new ImageView(activity);
		RelativeLayout.LayoutParams nlm = new RelativeLayout.LayoutParams(
				(int) (57.0f * ratio), (int) (57.0f * ratio));
		nlm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nlm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nlm.bottomMargin = (int) (22.5f * ratioy);
		nlm.rightMargin = (int) (40.0f * ratio);
		noButton.setId(100);
		noButton.setImageResource(R.drawable.adcommon_quit_no);
		noButton.setBackgroundColor(Color.TRANSPARENT);
		panel.addView(noButton, nlm);

		// yes button
		yesButton = new ImageView(activity);
		RelativeLayout.LayoutParams ylm = new RelativeLayout.LayoutParams(
				(int) (57.0f * ratio), (int) (57.0f * ratio));
		ylm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ylm.bottomMargin = (int) (22.5f * ratioy);
		ylm.rightMargin = (int) (20.0f * ratio);
		// The Yes button sits to the left of No, so noButton's id has to be set before this rule
		// is built.
		ylm.addRule(RelativeLayout.LEFT_OF, noButton.getId());
		yesButton.setImageResource(R.drawable.adcommon_quit_yes);
		yesButton.setBackgroundColor(Color.TRANSPARENT);
		panel.addView(yesButton, ylm);

		// the buttons' words, over their images
		addLabel("More Games", Color.BLACK, mlm);
		addLabel("No", Color.WHITE, nlm);
		addLabel("Yes", Color.WHITE, ylm);

		// Listeners are bound after the content view is set, once every field view exists.
		setContentView(rootLayout);

		bindListeners();

		// A negative style config cycles the animation by showCount; otherwise config % 5 picks
		// one fixed style. For example, config -1 with showCount 7 gives 7 % 5 = 2, a slide up
		// from one screen height below, and config 8 gives 3, a slide in from half a screen width
		// to the left.
		if (AdConstants.FEATURE_QAD_STYLE_CONFIG < 0) {
			if (showCount % 5 == 0) {
				// Scales from 0.1 to full size about the center while fading in, over 500 ms and
				// speeding up.
				AnimationSet set = new AnimationSet(true);
				ScaleAnimation aa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				set.addAnimation(new AlphaAnimation(0, 1));
				set.addAnimation(aa);
				set.setStartOffset(0);
				set.setDuration(500);
				set.setInterpolator(new AccelerateInterpolator());
				rootLayout.startAnimation(set);
			} else if (showCount % 5 == 1) {
				TranslateAnimation aa = new TranslateAnimation(0, 0,
						-AppSettings.screenHeight, 0);
				aa.setDuration(500);
				rootLayout.startAnimation(aa);
			} else if (showCount % 5 == 2) {
				TranslateAnimation aa = new TranslateAnimation(0, 0,
						AppSettings.screenHeight, 0);
				aa.setDuration(500);
				rootLayout.startAnimation(aa);
			} else if (showCount % 5 == 3) {
				TranslateAnimation aa = new TranslateAnimation(
						-AppSettings.screenWidth / 2, 0, 0, 0);
				aa.setDuration(500);
				rootLayout.startAnimation(aa);
			} else if (showCount % 5 == 4) {
				TranslateAnimation aa = new TranslateAnimation(
						AppSettings.screenWidth / 2, 0, 0, 0);
				aa.setDuration(500);
				rootLayout.startAnimation(aa);
			}
		} else if (AdConstants.FEATURE_QAD_STYLE_CONFIG % 5 == 0) {
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation aa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			set.addAnimation(new AlphaAnimation(0, 1));
			set.addAnimation(aa);
			set.setStartOffset(0);
			set.setDuration(500);
			set.setInterpolator(new AccelerateInterpolator());
			rootLayout.startAnimation(set);
		} else if (AdConstants.FEATURE_QAD_STYLE_CONFIG % 5 == 1) {
			TranslateAnimation aa = new TranslateAnimation(0, 0,
					-AppSettings.screenHeight, 0);
			aa.setDuration(500);
			rootLayout.startAnimation(aa);
		} else if (AdConstants.FEATURE_QAD_STYLE_CONFIG % 5 == 2) {
			TranslateAnimation aa = new TranslateAnimation(0, 0,
					AppSettings.screenHeight, 0);
			aa.setDuration(500);
			rootLayout.startAnimation(aa);
		} else if (AdConstants.FEATURE_QAD_STYLE_CONFIG % 5 == 3) {
			TranslateAnimation aa = new TranslateAnimation(
					-AppSettings.screenWidth / 2, 0, 0, 0);
			aa.setDuration(500);
			rootLayout.startAnimation(aa);
		} else if (AdConstants.FEATURE_QAD_STYLE_CONFIG % 5 == 4) {
			TranslateAnimation aa = new TranslateAnimation(
					AppSettings.screenWidth / 2, 0, 0, 0);
			aa.setDuration(500);
			rootLayout.startAnimation(aa);
		}

		// Incremented after the choice, so the first dialog gets style 0.
		showCount++;
	}

}
