/*
 * Backs an image gallery of app ads that seems to have no end, cycling through a fixed list by
 * position. Each item view is inflated once and reused with a GalleryViewHolder tag, and its image
 * loads from the ad's image URL.
 */
package com.jalrator.shootbubble.adc.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.adc.widget.UrlImageView;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	final MoreAppsListActivity activity;

	private List items;
	private Context context;

	public GalleryAdapter(MoreAppsListActivity activity, Context context,
			List items) {
		this.activity = activity;
		this.context = context;
		this.items = items;
	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery can keep scrolling; getItem maps each
	 * position back onto the real list.
	 */
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Wraps the position onto the list: with 3 items, position 7 gives 7 % 3 = 1. An empty list
	 * makes this modulo throw ArithmeticException.
	 */
	public Object getItem(int position) {
		return items.get(position % items.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final AppAd app = (AppAd) getItem(position);
		GalleryViewHolder itemHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adcommon_more_gallery_item,
					null);
			itemHolder = new GalleryViewHolder(this);
			itemHolder.image = (UrlImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(itemHolder);
		}
		// Layout params are set on every call, new or reused view, fixing each item's height at
		// 120dp.
		Gallery.LayoutParams params = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				DeviceUtils.dpToPx(context, 120));
		convertView.setLayoutParams(params);

		itemHolder = (GalleryViewHolder) convertView.getTag();

		// The cast requires the context given to the constructor to be an Activity.
		itemHolder.image.loadUrl((Activity) context, app.adImageUrl);
		return convertView;
	}
}
