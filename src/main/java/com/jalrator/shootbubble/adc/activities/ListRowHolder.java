package com.jalrator.shootbubble.adc.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.jalrator.shootbubble.adc.widget.UrlImageView;

/**
 * Caches the child views of one app list row, stored as the row's tag.
 */
class ListRowHolder {
	TextView nameText;
	TextView descText;
	UrlImageView icon;
	ImageView freeImage;
}
