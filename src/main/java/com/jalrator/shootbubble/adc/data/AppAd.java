/*
 * Holds one advertised app's details in public, mutable fields and offers two checks that the text
 * fields a given display needs are non-empty, plus a compact dump of most fields as text.
 */
package com.jalrator.shootbubble.adc.data;

import android.text.TextUtils;

public class AppAd {
	
	public String iconUrl;
	public String description;
	public String name;
	public String packageName;
	public String url;
	public int version;
	public String adImageUrl;
	public String downloadLink;
	public String category;
	public boolean download;
	public int weight;
	
	/**
	 * Each check uses TextUtils.isEmpty, so a null field fails just as an empty string does.
	 */
	public boolean isCompleteInfo() {
		return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(iconUrl);
	}
	
	/**
	 * Unlike isCompleteInfo, this needs adImageUrl but not name or iconUrl.
	 */
	public boolean isValidBanner() {
		return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(adImageUrl) && !TextUtils.isEmpty(packageName);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		
		sb.append("icon=").append(iconUrl).append(",");
		sb.append("desc=").append(description).append(",");
		sb.append("name=").append(name).append(",");
		sb.append("pname=").append(packageName).append(",");
		sb.append("url=").append(url).append(",");
		sb.append("version=").append(version).append(",");
		sb.append("adimg=").append(adImageUrl).append(",");
		sb.append("dlink=").append(downloadLink).append(",");
		// The category and download fields are left out of the string.
		sb.append("weight=").append(weight);
		
		sb.append("}");
		return sb.toString();
	}	
}
