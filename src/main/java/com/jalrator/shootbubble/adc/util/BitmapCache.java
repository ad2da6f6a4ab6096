/*
 * Finds ad bitmaps by key, first in a 60-entry in-memory LRU cache of soft references, then in a
 * file of that name under AppSettings.cacheDir. A bitmap loaded from disk is put back into memory,
 * so the next lookup skips the disk. md5Hex builds keys from image URLs.
 */
package com.jalrator.shootbubble.adc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrator.shootbubble.ads.AppSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;

public class BitmapCache {
	private static LruObjectCache memoryCache = new LruObjectCache(60);

	public static Bitmap getBitmap(String url) {
		synchronized (memoryCache) {
			SoftReference<Bitmap> ref = (SoftReference) memoryCache.get(url);
			Bitmap bmp;
			// A missing entry and a soft reference cleared by the garbage collector both count as
			// a miss and fall back to disk.
			if ((ref == null) || (ref.get() == null)) {
				bmp = loadFromDisk(url);
				if (bmp != null) {
					putBitmap(url, bmp);
				}
			} else {
				bmp = ref.get();
			}
			return bmp;
		}
	}
	
	public static void putBitmap(String md5Url, Bitmap bitmap) {
		synchronized (memoryCache) {
			SoftReference<Bitmap> ref = new SoftReference(
					bitmap);
			memoryCache.put(md5Url, ref);
		}
	}

	public static Bitmap loadFromDisk(String url) {
		Bitmap bmp = null;
		// Any exception, like a missing file, leaves the result null.
		try {			
			String fileName = AppSettings.cacheDir + File.separator
					+ url;
			File bmpFile = new File(fileName);
			if (bmpFile.exists()) {
				bmp = BitmapFactory.decodeFile(fileName);
			}
		} catch (Exception e) {
		}
		return bmp;
	}

	public static String md5Hex(String str) {
		String result = "none";
		try {
			// Only the text after the last '/' is hashed; a slash at index 0 is left in place.
			int imgLastIndex = str.lastIndexOf('/');
			if(imgLastIndex > 0){
				str = str.substring(imgLastIndex + 1);
			}
			AdLog.log("cache image md5 value is:" + str);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte[] bytes = digest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Hex digits are not zero-padded, so byte 0x0a adds "a", not "0a", and keys can be
				// shorter than 32 characters.
				sb.append(Integer.toHexString(bytes[i] & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
		}
		// "none" is returned only when hashing throws.
		return result;
	}
}
