/*
 * Holds the image view of one gallery item, kept as that view's tag for reuse.
 */
package com.jalrator.shootbubble.adc.activities;

import com.jalrator.shootbubble.adc.widget.UrlImageView;

class GalleryViewHolder {
	final GalleryAdapter adapter;

	UrlImageView image;

	GalleryViewHolder(GalleryAdapter a) {
		this.adapter = a;
	}
}
