/*
 * An ImageView that shows a bitmap for a URL. It uses the in-memory BitmapCache when the MD5-hex
 * key of the URL hits; otherwise it queues a download task on the application's message scheduler,
 * whose message goes to an ImageHandler bound to this view. It can fade in the first image that
 * arrives after the view has started drawing.
 */
package com.jalrator.shootbubble.adc.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.core.AdTask;
import com.jalrator.shootbubble.adc.core.MessageAdScheduler;
import com.jalrator.shootbubble.adc.util.BitmapCache;

public class UrlImageView extends ImageView {

	String url = null;
	boolean hasImage = false;
	long loadStartTime = 0;
	boolean animateOnLoad = false;

	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void fadeIn() {
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(300);
		startAnimation(aa);
	}

	public void loadUrl(Activity activity, String url) {
		// A repeat call with the current URL does nothing. Recording the URL before queueing stops
		// duplicate tasks while a load is pending.
		if (this.url == null || !this.url.equals(url)) {
			if (url == null) {
				this.url = null;
				super.setImageBitmap(null);
			} else {
				String key = BitmapCache.md5Hex(url);
				Bitmap b = BitmapCache.getBitmap(key);
				if (b != null) {
					showBitmap(b, url);
				} else {
					this.url = url;
					AdTask task = MessageAdScheduler.newMessageWithPayload(
							url, new ImageHandler(this).obtainMessage());
					((ApplicationListener) activity.getApplication())
							.getMessageScheduler().enqueue(task);
				}
			}
		}
	}

	public void showBitmap(Bitmap b, String url) {
		this.url = url;
		super.setImageBitmap(b);
		// Fades in only if animateOnLoad is set, no image has been shown yet, and the first draw
		// happened over 100 ms ago, so a bitmap arriving at once does not flicker.
		if (animateOnLoad && !hasImage && loadStartTime > 0
				&& loadStartTime < System.currentTimeMillis() - 100) {
			fadeIn();
		}
		if (b != null) {
			hasImage = true;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Records the time of the first draw for the fade check.
		if (loadStartTime == 0) {
			loadStartTime = System.currentTimeMillis();
		}
		super.onDraw(canvas);
	}

	@Override
	public void setImageBitmap(Bitmap b) {
		// Clearing url makes a later loadUrl run again even for the same URL.
		this.url = null;
		super.setImageBitmap(b);
		if (animateOnLoad && !hasImage && loadStartTime > 0
				&& loadStartTime < System.currentTimeMillis()) {
			fadeIn();
		}
		if (b != null) {
			hasImage = true;
		}
	}
}
