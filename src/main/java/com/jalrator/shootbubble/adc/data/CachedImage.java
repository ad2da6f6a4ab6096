/*
 * Pairs a Bitmap with a file name in public fields, both null until set.
 */
package com.jalrator.shootbubble.adc.data;

import android.graphics.Bitmap;

public class CachedImage {
	public Bitmap bitmap;
	public String fileName;
}
