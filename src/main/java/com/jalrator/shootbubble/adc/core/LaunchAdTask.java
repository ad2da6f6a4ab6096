/*
 * Posts one "Free Game of the Day" notification for an app that is not installed, at most once per
 * configured launch interval. Candidates come from the dotted keys of the "ad_msg" online config,
 * with each value used as the display name, and from the application's app list. One candidate is
 * picked at random. Its notification opens the store details page for that package, routed to the
 * market app's component when the GP status is active. After posting, the task logs an event and
 * stores the launch time that gates the next run.
 */
package com.jalrator.shootbubble.adc.core;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.AdState;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class LaunchAdTask implements Runnable {
	
	/**
	 * Supplies the shared random generator and the notification manager used to post.
	 */
	final MessageAdManager owner;
	private final Activity activity;
	
	LaunchAdTask(MessageAdManager owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		long lasttime = AppSettings.getLastLaunchTime();
		long current = System.currentTimeMillis();
		long interval = current - lasttime;
		AdLog.logWithTag("Ads.Launch", "lasttime="+lasttime+",current="+current+",interval:"+interval);
		// Math.abs lets a negative setting still count as seconds. With 3600, at least 3,600,000
		// ms must have passed since the last launch ad. If the clock is behind the stored time,
		// the interval is negative and the task returns.
		if (interval < Math.abs(AdConstants.AD_LAUNCH_INTERVAL_CONFIG) * 1000) {
			return;
		}
		
		ApplicationListener app = (ApplicationListener) activity
				.getApplication();
		List pnames = new ArrayList();
		// Maps package to display name. A package found in both sources is added to pnames twice,
		// but keeps one map entry, and the app-list name written later wins.
		Map packages = new LinkedHashMap();
		String configValue = MobclickAgent.getConfigParams(app, "ad_msg");		
		Map configMap = DeviceUtils.parseBraceMap(configValue);
		Iterator itor = configMap.entrySet().iterator();
		while(itor.hasNext()) {
			Map.Entry entry = (Map.Entry)itor.next();
			String key = (String)entry.getKey();
			// Only keys containing a dot count as package names, so settings such as "count" are
			// skipped.
			int idx = key.indexOf('.');
			if(idx < 0) continue;
			if (app.isInstalled(key))
				continue;
			pnames.add(key);
			packages.put(key, (String)entry.getValue());
		}
		List<AppAd> list = app.getAppList();
		if (list != null && list.size() > 0) {
			for (AppAd ad : list) {
				String pname = ad.packageName;
				if (app.isInstalled(pname)) {
					continue;
				}
				pnames.add(pname);
				packages.put(pname, ad.name);
			}
		}
		if (pnames.size() == 0) {
			return;
		}
		// The pick is uniform over the list, so a package listed twice is twice as likely.
		int which = new Random().nextInt(pnames.size());
		String pname = (String) pnames.get(which);
		String name = (String) packages.get(pname);
		AdLog.logWithTag("Ads.Launch", "which is " + which + ",pname is " + pname + ",name is " + name);
		String adText = name + " " + MessageAdManager.adTexts[owner.random.nextInt(MessageAdManager.adTexts.length)];
		int smallIcon = MessageAdManager.smallIcons[owner.random.nextInt(MessageAdManager.smallIcons.length)];
		NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
				.setSmallIcon(smallIcon).setContentTitle("Free Game of the Day")
				.setContentText(adText);
		builder.setTicker("Free Game of the Day");
		builder.setAutoCancel(true);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+pname));
		// When active, the market app's launch component is set so the view intent opens there. If
		// that app is absent, the system resolves the intent instead.
		if(AdState.isActive(AppSettings.getGpStatus())) {
			Intent market = activity.getPackageManager().getLaunchIntentForPackage(ApplicationListener.MARKET_PACKAGE);
			if (market != null) intent.setComponent(market.getComponent());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		builder.setContentIntent(PendingIntent.getActivity(app, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK));
		Notification notification = builder.build();
		// The ID comes from the package's hash, so a later ad for the same package replaces the
		// earlier notification.
		int nIdentifier = pname.hashCode();
		owner.notificationManager.notify(nIdentifier, notification);
		// notify umeng
		HashMap logParams = app.buildStats(null, app.getAppByPackage(pname, true));
		MobclickAgent.onEvent(activity, "launch_event", logParams);
		// The time is stored only after a notification is posted, so the early returns leave the
		// interval clock unchanged.
		AppSettings.setLastLaunchTime(System.currentTimeMillis());
	}
}
