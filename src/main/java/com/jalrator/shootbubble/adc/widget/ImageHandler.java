/*
 * Bound to the looper of the thread that creates it, so the view is updated on that thread.
 */
package com.jalrator.shootbubble.adc.widget;

import android.os.Handler;
import android.os.Message;

import com.jalrator.shootbubble.adc.data.CachedImage;
import com.jalrator.shootbubble.adc.util.BitmapCache;

/**
 * Takes the image that FunctionService downloaded for a UrlImageView and shows it.
 */
class ImageHandler extends Handler {

	final UrlImageView view;

	ImageHandler(UrlImageView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		CachedImage image = (CachedImage) msg.obj;
		// A null message object or bitmap is ignored; otherwise the bitmap is cached under the
		// md5Hex of its file name, then shown.
		if (image != null && image.bitmap != null) {
			BitmapCache.putBitmap(BitmapCache.md5Hex(image.fileName), image.bitmap);
			view.showBitmap(image.bitmap, image.fileName);
		}
	}

}
