/*
 * Hands timed AdTasks to a FunctionService. Until a service is attached, tasks wait in a static
 * list, and each enqueue also starts the service with an intent. setService drains the waiting
 * list into the service under the list's lock, publishes it, and then activates it. Static
 * factories build image and JSON download tasks, and scheduleReadyAd enqueues a ready-message task
 * a few seconds out.
 */
package com.jalrator.shootbubble.adc.core;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.util.AdLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class MessageAdScheduler {
	
	/**
	 * Static, so tasks buffered through one scheduler instance reach whichever instance attaches
	 * the service.
	 */
	private static List pendingMessages = new ArrayList();
	private static FunctionService service = null;
	private Context context;
	private static Random random = new Random();
	
	public MessageAdScheduler(Context context) {
		this.context = context;
	}
	
	
	public static AdTask newMessage(String url) {
		return newMessageWithPayload(url, null);
	}
	
	public static AdTask newMessageWithPayload(String url, Message msg) {
		AdTask task = new AdTask();
		task.type = AdTask.TYPE_DOWNLOAD_IMAGE;
		task.args = new Object[] { url, msg };
		return task;
	}
	
	public static AdTask newStringMessage(String url, String version) {
		AdTask task = new AdTask();
		task.type = AdTask.TYPE_DOWNLOAD_JSON;
		task.args = new Object[] {url, version};
		return task;
	}
		
	/**
	 * Passing null detaches the service, so later enqueues buffer again and start it.
	 */
	public void setService(FunctionService service) {
		if(service != null) {
			synchronized (pendingMessages) {
				Iterator itor = pendingMessages.iterator();
				while(itor.hasNext()) {
					AdTask task = (AdTask)itor.next();
					service.addAction(task);
				}
				pendingMessages.clear();
				MessageAdScheduler.service = service;
			}
			service.activate(this);
		}else {
			MessageAdScheduler.service = service;
		}
	}
	
	public void enqueue(AdTask msg) {
		if(service != null) {
			service.addAction(msg);
		}else {
			// Each buffered task sends another start request. A running service receives another
			// start call rather than a second instance.
			synchronized (pendingMessages) {
				pendingMessages.add(msg);
				Intent intent = new Intent(context, FunctionService.class);
				context.startService(intent);
			}
		}
	}
	
	public void scheduleReadyAd(boolean testable, boolean wifiEnabled) {
		// Runs only when the context is the ApplicationListener application. wifiEnabled is only
		// logged.
		if (context != null && context instanceof ApplicationListener) {
			AdTask task = new AdTask();
			task.type = AdTask.TYPE_READY_MESSAGE;
			task.args = new Object[]{testable};
			// 2 + nextInt(3) gives a delay of 2, 3 or 4 seconds.
			int delay = (2 + random.nextInt(3)) * 1000;
			AdLog.log("ready message ad delay " + (delay/1000) + " seconds,wifiConnect:" + wifiEnabled);
			task.startTime = System.currentTimeMillis() + delay;
			enqueue(task);
		}
	}
}
