package com.jalrator.shootbubble.adc.util;

import org.json.JSONObject;

public abstract interface JsonCallback {
	public abstract void onJsonResult(JSONObject jObj);
}
