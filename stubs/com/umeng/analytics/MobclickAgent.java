// Stand-in for Umeng analytics' MobclickAgent: session and event calls are
// only logged. The online parameters (the app's remote settings) come from one
// JSON object in <files dir>/online_config.json, which a run can fill; it is
// read on first use and again on each updateOnlineConfig.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class MobclickAgent {

    public static final String CONFIG_FILE_NAME = "online_config.json";

    private static final String TAG = "MobclickAgent";

    private static JSONObject params;
    private static UmengOnlineConfigureListener listener;

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void setSessionContinueMillis(long millis) {
        Log.d(TAG, "setSessionContinueMillis " + millis);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static synchronized void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
        listener = l;
    }

    /** Reloads the parameters file and hands the result to the listener on the main looper. */
    public static void updateOnlineConfig(Context context) {
        final JSONObject data;
        final UmengOnlineConfigureListener l;
        synchronized (MobclickAgent.class) {
            params = readParams(context);
            data = params;
            l = listener;
        }
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onDataReceived(data);
                }
            });
        }
    }

    /** Returns the parameter's value, or "" when it is not set. */
    public static synchronized String getConfigParams(Context context, String key) {
        if (params == null) {
            params = readParams(context);
        }
        Object value = params.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    private static JSONObject readParams(Context context) {
        File file = new File(context.getFilesDir(), CONFIG_FILE_NAME);
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "cannot read " + file, e);
            return new JSONObject();
        }
    }
}
