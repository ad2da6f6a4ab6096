// Stand-in for Umeng's UmengOnlineConfigureListener: told when the online
// parameters have been (re)loaded.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
