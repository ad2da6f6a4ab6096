/*
 * Decides when app-promotion notifications are scheduled and what they show. scheduleLaunchAd
 * posts a delayed LaunchAdTask. scheduleMessageAd picks an uninstalled package from the "ad_msg"
 * config, or falls back to the app list, and enqueues a timed AdTask on the application's
 * scheduler. Its arguments match the parameters of showMessageNotification or
 * showPackageNotification. Both show methods share one daily quota kept in AppSettings as the last
 * message time and a message count. checkPeriod resets that quota before each check.
 */
package com.jalrator.shootbubble.adc.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.AdState;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MessageAdManager {
	public static final int[] smallIcons = new int[] {
		android.R.drawable.star_on, 
		android.R.drawable.ic_input_add,
		android.R.drawable.btn_star_big_on,
		android.R.drawable.btn_star,
		android.R.drawable.star_big_on
	};

	public static final String[] adTexts = new String[] {
		"Classic Free! -Tap to View",
		"Hot Free! -Tap to Play",
		"Top Free! -Play it Now",
		"Free Game! -Try it Now"
	};

	public static final String[] adTitles = new String[] {
		"Classic Free!",
		"Hot Free!",
		"Top Free!",
		"Free Game!"
	};
	
	/**
	 * Static and package-private so LaunchAdTask draws from the same generator.
	 */
	static Random random = new Random();
	
	/**
	 * Package-private so LaunchAdTask can post through it.
	 */
	NotificationManager notificationManager;
	private ApplicationListener app;
	private static int daySeconds = 24 * 60 * 60;
	/**
	 * 86,400,000 ms. This fits in an int before widening.
	 */
	private static long dayMillis = daySeconds * 1000;
	
	public MessageAdManager(ApplicationListener app) {
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		this.app = app;
	}
	
	/**
	 * On a new day since the last message, the count goes back to 0. If the clock is behind the
	 * last message time, that time becomes -1, so the caller's elapsed-time test passes. The count
	 * and interval feed only the log line; callers re-read the settings and do the real quota
	 * comparison.
	 */
	private void checkPeriod(int count, long interval) {
		long lastMsgTime = AppSettings.getLastMsgTime();
		int extCount = AppSettings.getMsgCount();
		long realCurrentTime = System.currentTimeMillis();
		long realInterval = interval > 0 ? interval : dayMillis / count;
		AdLog.logWithTag("Ads.Message", (realCurrentTime - lastMsgTime)/1000 + ",config count:" + count + ",already extcount:"+extCount + ",interval seconds:" + realInterval/1000);
		if(DeviceUtils.isNewDay(lastMsgTime)) {
			AppSettings.setMsgCount(0);
			AdLog.log("in next period day,so reset message count value 0");
		}else if(realCurrentTime < lastMsgTime) {
			AppSettings.setLastMsgTime(-1);
			AdLog.log("why date has wrong?,so reset message count value 0");
		}
	}
	
	/**
	 * Returns the eligible packages mapped to their config values, in input order. A package is
	 * dropped if it is installed, or if any package in its comma-separated "filterN" list is
	 * installed. N is its 1-based position in the array. For example, if pnames[0] is "a.b" and
	 * filter1 is "c.d,e.f" with e.f installed, "a.b" is dropped. Empty entries are skipped but
	 * still use up a position. A null or empty array gives an empty map.
	 */
	public Map filterPackageNames(String[] pnames, Map configMap) {
		Map pns = new LinkedHashMap();
		if(pnames != null && pnames.length > 0) {
			for(int i=0; i<pnames.length; i++) {
				String pname = pnames[i];
				if(TextUtils.isEmpty(pname)) {
					continue;
				}
				boolean installed = app.isInstalled(pname);
				boolean addable = true;
				if(installed) {
					addable = false;
				}else {
					String key = "filter" + (i+1);
					String str = (String) configMap.get(key);
					if(!TextUtils.isEmpty(str)) {
						String[] strs = DeviceUtils.split(str, ",", true);
						for(int j=0; j<strs.length; j++) {
							if(TextUtils.isEmpty(strs[j])) {
								continue;
							}
							if(app.isInstalled(strs[j])) {
								addable = false;
								break;
							}
						}
					}
				}
				if(addable) {
					pns.put(pname, (String)configMap.get(pname));
				}
			}
		}
		AdLog.logWithTag("Ads.Message", "filterPackageNames execute return value " + pns);
		return pns;
	}
	
	/**
	 * Needs a network connection. A launch interval of 0 turns launch ads off.
	 */
	public void scheduleLaunchAd(Activity activity) {
		boolean isHttpConnected = DeviceUtils.isNetworkConnected(activity);
		if (!isHttpConnected) {
			return;
		}
		
		// 获取时间间隔设置配置文件
		int interval = AdConstants.AD_LAUNCH_INTERVAL_CONFIG;
		AdLog.logWithTag("Ads.Launch", "AD_LAUNCH_INTERVAL_CONFIG:"+interval);
		if (interval == 0) {
			return;
		}
				
		// unit = (r + 3) * 8, with r in [0, APP_START_COUNT), which therefore must be positive.
		// The delay is 150 - unit seconds. r=0 gives 126 s and r=4 gives 94 s. From r=9 the unit
		// is 96 and the delay is 54, below 60, so it is redrawn as 45–59 s.
		int unit = (random.nextInt(AdConstants.APP_START_COUNT) + 3) * 8;
		AdLog.logWithTag("Ads.Launch", "start app count:" + AdConstants.APP_START_COUNT + ",unit:"+unit + ",delay:150");
		int delay = 150 - unit;
		if (delay < 60) {
			delay = 45 + random.nextInt(15);
			AdLog.logWithTag("Ads.Launch", "reset delay times:" + delay);
		}
		delay = delay * 1000;
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one.
		new Handler().postDelayed(new LaunchAdTask(this, activity), delay);
	}	
	
	/**
	 * A positive delay waits that many seconds after install; with 86400, messages start a day
	 * after install. A delay of 0 disables message ads, and a negative delay allows them at once.
	 */
	public void scheduleMessageAd(boolean testable) {
		long installTime = AppSettings.getInstallTime();
		long currentTime = System.currentTimeMillis();
		
		boolean adStatus = false;
		long msgDelay = AdConstants.AD_MSG_DELAY_CONFIG;
		if (msgDelay > 0) {
			adStatus = currentTime - installTime > msgDelay * 1000;
		} else if (msgDelay == 0) {
			adStatus = false;
		} else {
			adStatus = true;
		}
		if (!adStatus) {
			return;
		}
		boolean marked = false;
		String configValue = MobclickAgent.getConfigParams(app, "ad_msg");		
		Map configMap = DeviceUtils.parseBraceMap(configValue);
		// A positive count takes the config path. A count of 0 marks the work done, so the
		// app-list fallback is skipped. An empty config, a negative count, or no eligible package
		// falls through to the fallback.
		if(configMap != null && configMap.size()>0) {
			int count = DeviceUtils.parseIntOr((String)configMap.get("count"),0);
			if(count > 0) {
				Map normals = new HashMap();
				Map pnames = new LinkedHashMap();
				List keys = new ArrayList();
				Iterator itor = configMap.entrySet().iterator();
				while(itor.hasNext()) {
					Map.Entry entry = (Map.Entry)itor.next();
					String key = (String)entry.getKey();
					String val = (String)entry.getValue();
					int idx = key.indexOf('.');
					// Dotted keys are candidate packages. Every other key, such as count,
					// interval, title, sound, vibrate or light, goes into normals, which become
					// the params read by showMessageNotification.
					if(idx >= 0) {
						pnames.put(key, val);
						keys.add(key);
					}else {
						normals.put(key, val);
					}
				}
				AdLog.log("parser pnames from ad_msg config " + pnames);
				Map pns = filterPackageNames((String[])keys.toArray(new String[0]), configMap);
				if(pns != null && pns.size() > 0) {
					String[] arrs = (String[])pns.keySet().toArray(new String[0]);
					int which = random.nextInt(arrs.length);
					String pname = arrs[which];
					String name = (String)pns.get(pname);
					AdLog.logWithTag("Ads.Message", "random pname is " + pname + ",name " + name + ",which " + which);
					normals.put("action", "market://details?id=" + pname);
					normals.put("pname", pname);
					normals.put("name", name);
					AdTask task = new AdTask();
					task.type = AdTask.TYPE_START_MESSAGE;
					task.args = new Object[]{testable, normals};
					// The delay is (1..count) * 10 + 96 seconds. With count 3 it is 106, 116 or
					// 126 s.
					int delay = (1 + random.nextInt(count)) * 10;
					delay += 96;
					delay *= 1000;
					AdLog.logWithTag("Ads.Message", "start message ad delay " + (delay/1000) + " seconds,params:" + normals);
					task.startTime = System.currentTimeMillis() + delay;
					app.getMessageScheduler().enqueue(task);
					marked = true;
				}
			}else if(count == 0) {
				marked = true;
			}
		}
		if(!marked) {
			List dataList = app.getAppList();
			if(dataList != null && dataList.size() > 0) {
				AppAd ad = app.pickRandomApp();
				if(ad != null) {
					int count = dataList.size();
					AdTask task = new AdTask();
					task.type = AdTask.TYPE_START_DATA_MESSAGE;
					task.args = new Object[] {testable, ad.packageName};
					// The delay is (1..list size) * 12 + 80 seconds. With 4 apps it falls between
					// 92 and 128 s.
					int delay = (1 + random.nextInt(count)) * 12;
					delay += 80;
					delay *= 1000;
					AdLog.logWithTag("Ads.Message", "data message ad delay " + (delay/1000) + " seconds");
					task.startTime = System.currentTimeMillis() + delay;
					app.getMessageScheduler().enqueue(task);
					marked = true;
				}
			}
		}
	}
	
	/**
	 * Shows a notification only for a package that is not installed and is found by
	 * getAppByPackage, and only while online.
	 */
	public void showPackageNotification(boolean testable, String pname) {
		boolean isHttpConnected = DeviceUtils.isNetworkConnected(app);
		if (!isHttpConnected) {
			return;
		}		
		boolean installed = app.isInstalled(pname);
		if(installed) {
			AdLog.logWithTag("Ads.Message", "package name:" + pname + ",has install...");
			return;
		}
		AppAd ad = app.getAppByPackage(pname, false);
		if(ad == null) {
			return;
		}
		if(ad.url != null && ad.url.startsWith("market://")) {
			// status is queried again when the intent is built
			AdState.isActive(AppSettings.getGpStatus());
		}
		
		// The daily quota is a day's seconds divided by the interval setting. An interval of 28800
		// (8 h) gives 3. An interval of 14400 gives 6, which is clamped to 3. A negative interval
		// also gives 3. An interval above 86400 gives 0, so nothing is ever shown.
		int count = daySeconds / AdConstants.AD_MSG_INTERVAL_CONFIG;
		if(count < 0) {
			AdLog.logWithTag("Ads.Message", "config interval is error,count is " + count + ",so reset count is 3");
			count = 3;
		}else if(count > 5) {
			AdLog.logWithTag("Ads.Message", "config interval is too mini,count is " + count + ",so reset count is 3");
			count = 3;
		}

		checkPeriod(count, AdConstants.AD_MSG_INTERVAL_CONFIG * 1000);
		long lastMsgTime = AppSettings.getLastMsgTime();
		long realCurrentTime = System.currentTimeMillis();
		int extCount = AppSettings.getMsgCount();
		// Both conditions must hold: strictly more than the interval has passed since the last
		// message, and fewer than count messages have been sent in the current day.
		if(realCurrentTime - lastMsgTime > AdConstants.AD_MSG_INTERVAL_CONFIG * 1000) {
			if(extCount < count) {
				int smallIcon = smallIcons[random.nextInt(smallIcons.length)];
				int adTitleIndex = random.nextInt(adTitles.length);
				String adTitleStr = adTitles[adTitleIndex];
				NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
						.setSmallIcon(smallIcon)
						.setContentTitle(ad.name+ " " + adTitleStr)
						.setContentText(ad.description);
				builder.setTicker("Free Game of the Day");
				builder.setAutoCancel(true);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url));
				// The market app's component is forced only for market details or search URLs.
				if (AdState.isActive(AppSettings.getGpStatus()) && (ad.url.startsWith("market://details?id=") || ad.url.startsWith("market://search?q="))) {
					Intent market = app.getPackageManager().getLaunchIntentForPackage(ApplicationListener.MARKET_PACKAGE);
					if (market != null) intent.setComponent(market.getComponent());
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
				builder.setContentIntent(PendingIntent.getActivity(app, 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK));
				Notification notification = builder.build();
	
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				if(testable) {
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				}else {
					// Outside test mode, sound plays only from 9:00 through 21:59. Test mode
					// always adds sound, vibration and lights.
					if(hour >= 9 && hour <= 21) {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
				// The ID comes from the URL's hash, so a repeat of the same ad replaces the
				// earlier notification.
				int nIdentifier = ad.url.hashCode();
				notificationManager.notify(nIdentifier, notification);
				// The quota is updated only after notify, so the skip paths leave it unchanged.
				AppSettings.setLastMsgTime(realCurrentTime);
				AppSettings.setMsgCount(++extCount);
				//notify umeng
				HashMap logParams = app.buildStats("item", ad);
				MobclickAgent.onEvent(app, "msg_event", logParams);
			}else {
				AdLog.log("this current period[day] is finished...");
			}
		}
	}
	
	/**
	 * params are the normals built in scheduleMessageAd, including its action, pname, name and any
	 * count, interval and alert settings from the config.
	 */
	public void showMessageNotification(boolean testable, Map params) {
		boolean isHttpConnected = DeviceUtils.isNetworkConnected(app);
		if (!isHttpConnected) {
			return;
		}
		
		String action = (String) params.get("action");
		if(action != null && action.startsWith("market://")) {
			// status is queried again when the intent is built
			AdState.isActive(AppSettings.getGpStatus());
		}
		AdLog.logWithTag("Ads.Message", "message execute with params " + params);
		
		int count = DeviceUtils.parseIntOr((String)params.get("count"), 0);
		// The interval is given in seconds and converted to ms. If it is missing or not positive,
		// the day is split by count; count 4 gives 21,600,000 ms (6 h).
		long interval = DeviceUtils.parseIntOr((String)params.get("interval"), 0) * 1000;
		if(interval <= 0) interval = dayMillis / count;
		checkPeriod(count, interval);
		long lastMsgTime = AppSettings.getLastMsgTime();
		long realCurrentTime = System.currentTimeMillis();
		int extCount = AppSettings.getMsgCount();
		if(realCurrentTime - lastMsgTime > interval) {
			if(extCount < count) {
				String smallContentTitle = (String)params.get("title");
				String name = (String)params.get("name");
				int adTextIndex = random.nextInt(adTexts.length);
				String adText = name + " " + adTexts[adTextIndex];
				int smallIcon = smallIcons[random.nextInt(smallIcons.length)];
				if(TextUtils.isEmpty(smallContentTitle)) {
					smallContentTitle = "Free Game of the Day";
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
						.setSmallIcon(smallIcon)
						.setContentTitle(smallContentTitle)
						.setContentText(adText);
				builder.setTicker(smallContentTitle);
				builder.setAutoCancel(true);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
				if (AdState.isActive(AppSettings.getGpStatus()) && (action.startsWith("market://details?id=") || action.startsWith("market://search?q="))) {
					Intent market = app.getPackageManager().getLaunchIntentForPackage(ApplicationListener.MARKET_PACKAGE);
					if (market != null) intent.setComponent(market.getComponent());
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
				builder.setContentIntent(PendingIntent.getActivity(app, 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK));
				Notification notification = builder.build();
	
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				boolean daytime = false;
				if(hour >= 9 && hour <= 21) {
					daytime = true;
				}
				if(testable) {
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				}else if(daytime) {
					boolean sound = DeviceUtils.parseBool((String)params.get("sound"), false);
					if(sound) notification.defaults |= Notification.DEFAULT_SOUND;
					boolean vibrate = DeviceUtils.parseBool((String)params.get("vibrate"), false);
					if(vibrate) notification.defaults |= Notification.DEFAULT_VIBRATE;
					boolean light = DeviceUtils.parseBool((String)params.get("light"), false);
					if(light || testable) notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				}
				int nIdentifier = action.hashCode();
				notificationManager.notify(nIdentifier, notification);
				AppSettings.setLastMsgTime(realCurrentTime);
				AppSettings.setMsgCount(++extCount);
				//notify umeng
				String pname = (String)params.get("pname");
				// The AppAd carries only the package name, which is enough for building the stats.
				AppAd ad = new AppAd();
				ad.packageName = pname;
				HashMap logParams = app.buildStats("msg", ad);
				MobclickAgent.onEvent(app, "msg_event", logParams);
			}else {
				AdLog.logWithTag("Ads.Message", "this current period[day] is finished...");
			}
		}
	}
}
