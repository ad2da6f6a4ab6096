/*
 * Fills a numbered list of app ads from the owning activity's apps list, showing name, description
 * and an icon loaded from a URL. Rows are inflated once, and their child views are kept in a
 * ListRowHolder tag so recycled rows skip the lookups.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.widget.UrlImageView;

public class MoreAppsAdapter extends BaseAdapter {
	final MoreAppsListActivity activity;

	public MoreAppsAdapter(MoreAppsListActivity activ) {
		this.activity = activ;
	}

	/**
	 * The count and items are read from activity.apps on every call, so the list shown follows the
	 * activity's current list.
	 */
	public int getCount() {
		return activity.apps.size();
	}

	public Object getItem(int position) {
		return activity.apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ListRowHolder placeHolder = null;
		final AppAd app = (AppAd) activity.apps.get(position);
		// A recycled row already carries its holder, so only new rows are inflated and searched
		// for child views.
		if (convertView != null) {
			placeHolder = (ListRowHolder) convertView.getTag();
		} else {
			placeHolder = new ListRowHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.adcommon_more_list_row, null);
			placeHolder.nameText = (TextView) convertView
					.findViewById(R.id.name);
			placeHolder.descText = (TextView) convertView
					.findViewById(R.id.desc);
			placeHolder.icon = (UrlImageView) convertView
					.findViewById(R.id.icon);
			placeHolder.freeImage = (ImageView) convertView
					.findViewById(R.id.free);
			convertView.setTag(placeHolder);
		}
		// Numbering starts at 1: position 0 shows as "1. " followed by the app name.
		placeHolder.nameText.setText(new StringBuilder().append(position + 1)
				.append(". ").append(app.name).toString());
		placeHolder.descText.setText(app.description);
		placeHolder.icon.loadUrl(activity, app.iconUrl);
		return convertView;
	}
}
