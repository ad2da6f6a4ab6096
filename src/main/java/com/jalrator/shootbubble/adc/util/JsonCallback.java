/*
 * Callback that receives a parsed JSONObject result through onJsonResult.
 */
package com.jalrator.shootbubble.adc.util;

import org.json.JSONObject;

public interface JsonCallback {
	void onJsonResult(JSONObject jObj);
}
