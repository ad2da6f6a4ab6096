/*
 * Runs a worker thread inside an Android service that drains queued ad tasks: fetching the ad
 * config JSON and icon images over one shared HTTP client, showing notifications through the
 * application's message manager, refreshing location, and loading cached properties. Callers
 * enqueue work with addAction, which drops download URLs that already failed or are already
 * pending, and sends future-dated tasks to a priority queue ordered by a DelayComparator. activate
 * starts the worker, which takes due tasks one at a time and stops the service after about 10 idle
 * seconds. onStart registers this instance with the message scheduler and onDestroy clears it.
 */
package com.jalrator.shootbubble.adc.core;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.data.AdConfigParser;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.data.CachedImage;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.BitmapCache;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.adc.util.IoUtils;
import com.jalrator.shootbubble.adc.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class FunctionService extends Service implements Runnable {
	/**
	 * Static, so a URL that once answered with a non-200 status stays blocked for every later
	 * request in this process; the value stored is that status code, or 404 when there was no
	 * status line.
	 */
	private static Map<String, Object> ignoredUrls = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Updated after each processed task. It starts at 0, so if the worker first finds both queues
	 * empty, the idle time is huge and the loop exits at once.
	 */
	private long lastIdleTime = 0;
	/**
	 * Set only in activate and never reset in this class, so only the first activate call reaches
	 * startWorker.
	 */
	private boolean running = false;
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Tasks that are due now, served in FIFO order and guarded by locking on the list itself.
	 */
	private LinkedList<AdTask> actionQueue = new LinkedList<AdTask>();
	/**
	 * Holds the URLs of download tasks that are queued or running. Each download's finally block
	 * removes its entry so that the URL can be requested again.
	 */
	private Map<String, Object> pendingActions = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Created in onCreate, so addAction must not run before the service is created.
	 */
	private PriorityQueue<AdTask> delayedQueue;

	/**
	 * Checks BitmapCache under the URL's MD5 name first, and only on a miss fetches the URL,
	 * writes the bytes to cacheDir and decodes them. A supplied Message always receives a
	 * CachedImage holding the bitmap (null on failure) and the URL. arg1 carries the HTTP status
	 * only when a fetch happened.
	 */
	private void downloadImage(String mUrl, Message mMessage) {
		HttpEntity entity = null;
		Bitmap bitmap = null;
		try {
			String fileName = BitmapCache.md5Hex(mUrl);
			bitmap = BitmapCache.getBitmap(fileName);
			if (bitmap == null) {
				AdLog.logWithTag("Ads.HttpRequest", "download from http request[" + mUrl + "]");
				HttpGet httpget = new HttpGet(mUrl);

				HttpResponse response = httpClient.execute(httpget);
				StatusLine status = response.getStatusLine();
				if (status != null && status.getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();
					InputStream input = entity.getContent();
					// The body is read fully into memory so the same bytes can be written to disk
					// and then decoded.
					byte[] bytes = IoUtils.readAllBytes(input);
					IoUtils.closeQuietly(input);
					File file = new File(cacheDir + File.separator + fileName);
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream output = new FileOutputStream(file);
					StreamUtils.copy(new ByteArrayInputStream(bytes), output);
					IoUtils.closeOutput(output);
					if (mUrl.indexOf("_banner") >= 0) {
						AdLog.logWithTag("Ads.HttpRequest", "download success http request banner png....");
					}
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} else {
					// Once a URL is recorded here, addAction rejects it from now on.
					ignoredUrls.put(mUrl, status != null ? status.getStatusCode() : HttpStatus.SC_NOT_FOUND);
					AdLog.logWithTag("Ads.HttpRequest", "ignoreUrlMap:" + ignoredUrls);
				}
				if (mMessage != null) {
					if (status != null)
						mMessage.arg1 = status.getStatusCode();
					else
						mMessage.arg1 = HttpStatus.SC_NOT_FOUND;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mMessage != null) {
				CachedImage cacheImage = new CachedImage();
				cacheImage.bitmap = bitmap;
				cacheImage.fileName = mUrl;
				mMessage.obj = cacheImage;
				Handler target = mMessage.getTarget();
				// The Message must have a target Handler; the result is delivered on that
				// Handler's thread.
				target.sendMessage(mMessage);
			}
			// This runs on success, failure or exception, letting a later request for the same URL
			// through.
			pendingActions.remove(mUrl);
		}
	}

	/**
	 * Parsing happens before the stored copy is touched, so a parse exception leaves the old
	 * AD_DATA_FILE in place. On success it replaces that file, records the version, hands the app
	 * and promo lists to the application and queues a task for each app icon.
	 */
	private void downloadJson(String mUrl, final String version) {
		HttpEntity entity = null;
		HttpGet httpget = new HttpGet(mUrl);
		try {
			AdLog.logWithTag("Ads.HttpRequest", "download from http request[" + mUrl + "]");
			HttpResponse response = httpClient.execute(httpget);
			StatusLine status = response.getStatusLine();
			if (status != null && status.getStatusCode() == HttpStatus.SC_OK) {
				entity = response.getEntity();
				InputStream input = entity.getContent();
				byte[] bytes = IoUtils.readAllBytes(input);
				IoUtils.closeQuietly(input);
				AdLog.logWithTag("Ads.HttpRequest", "json:" + new String(bytes));
				AdConfigParser config = new AdConfigParser(bytes);
				config.parse();
				application.deleteFile(AdConstants.AD_DATA_FILE);
				FileOutputStream output = application.openFileOutput(AdConstants.AD_DATA_FILE, MODE_PRIVATE);
				StreamUtils.copy(new ByteArrayInputStream(bytes), output);
				IoUtils.closeOutput(output);

				// when complete download ad config,then download message ad icon and cache it
				List<AppAd> list = config.getAppList();
				application.appSettings.setDv(version);
				application.setAppList(list);
				application.setPromoList(config.getPromoList());
				if (list != null && list.size() > 0) {
					for (AppAd item : list) {
						// Queued through addAction, so the task runs later on this same worker
						// thread.
						AdTask action = MessageAdScheduler.newMessage(item.iconUrl);
						addAction(action);
					}
				}
			} else {
				ignoredUrls.put(mUrl, status != null ? status.getStatusCode() : HttpStatus.SC_NOT_FOUND);
				AdLog.logWithTag("Ads.HttpRequest", "ignoreUrlMap:" + ignoredUrls);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pendingActions.remove(mUrl);
		}
	}

	/**
	 * Returns true until a download of this exact URL has failed; nothing in this class removes
	 * entries from the map.
	 */
	public static boolean isNotIgnored(String url) {
		return ignoredUrls.get(url) == null;
	}

	/**
	 * The layout of args depends on the type: [url, version] for JSON, [url, Message] for images,
	 * [Boolean] for ready, [Boolean, map] for start, and [Boolean, package name] for data
	 * messages. Args that do not match throw an uncaught ClassCastException on the worker thread.
	 * Launcher and unknown types only log or do nothing.
	 */
	private void processAction(AdTask action) {
		AdLog.log("GameService processAction(" + action.type + ")");
		if (action.type == AdTask.TYPE_DOWNLOAD_JSON) {
			AdLog.log("download json config...");
			downloadJson((String) action.args[0], (String) action.args[1]);
		} else if (action.type == AdTask.TYPE_DOWNLOAD_IMAGE) {
			AdLog.log("download image..." + action.args[0]);
			downloadImage((String) action.args[0], (Message) action.args[1]);
		} else if (action.type == AdTask.TYPE_READY_MESSAGE) {
			AdLog.log("ready message ad...");
			boolean testable = (Boolean) action.args[0];
			application.getMessageManager().scheduleMessageAd(testable);
		} else if (action.type == AdTask.TYPE_START_MESSAGE) {
			AdLog.log("start message config...");
			boolean testable = (Boolean) action.args[0];
			Map<String, Object> appinfo = (Map<String, Object>) action.args[1];
			application.getMessageManager().showMessageNotification(testable, appinfo);
		} else if (action.type == AdTask.TYPE_START_DATA_MESSAGE) {
			boolean testable = (Boolean) action.args[0];
			String pkgName = (String) action.args[1];
			application.getMessageManager().showPackageNotification(testable, pkgName);
			AdLog.log("start data " + pkgName + " message...");
		} else if (action.type == AdTask.TYPE_LAUNCHER_MESSAGE) {
			AdLog.log("start launcher message...");
		} else if (action.type == AdTask.TYPE_AD_LOCATION) {
			AdLog.log("get ad location...");
			DeviceUtils.updateLocationInfo(getApplicationContext());
		} else if (action.type == AdTask.TYPE_AD_CACHE) {
			AdLog.log("get ad cache...");
			loadCachedConfig();
		} else if (action.type == AdTask.TYPE_UNKNOWN) {
			// nothing to do
		}
	}

	/**
	 * workerThread is cleared only when run finishes, so this creates a thread only when none is
	 * recorded.
	 */
	public void startWorker() {
		if (workerThread == null) {
			workerThread = new Thread(this);
			workerThread.start();
		}
	}

	/**
	 * A task is delayed only when startTime is positive and still in the future. For example,
	 * startTime = now + 30000 goes to delayedQueue, while 0 or a past time goes straight to the
	 * end of actionQueue.
	 */
	public void addAction(AdTask action) {
		if (action.type == AdTask.TYPE_DOWNLOAD_JSON) {
			if (ignoredUrls.get((String) action.args[0]) != null) {
				AdLog.logWithTag("Ads.HttpRequest", "download json " + (String) action.args[0] + " is a ignore url,so ignore this request....");
				AdLog.logWithTag("Ads.HttpRequest", "ignoreUrlMap:" + ignoredUrls);
				return;
			}
			if (pendingActions.get((String) action.args[0]) != null) {
				AdLog.logWithTag("Ads.HttpRequest", "download json " + (String) action.args[0] + " is doing now,so wait....");
				return;
			} else {
				// Marking the URL pending before queuing makes an identical request return early
				// until the download's finally block removes the entry.
				pendingActions.put((String) action.args[0], action);
			}
		} else if (action.type == AdTask.TYPE_DOWNLOAD_IMAGE) {
			if (ignoredUrls.get((String) action.args[0]) != null) {
				AdLog.logWithTag("Ads.HttpRequest", "download image " + (String) action.args[0] + " is a ignore url,so ignore this request....");
				AdLog.logWithTag("Ads.HttpRequest", "ignoreUrlMap:" + ignoredUrls);
				return;
			}
			if (pendingActions.get((String) action.args[0]) != null) {
				AdLog.logWithTag("Ads.HttpRequest", "download image " + (String) action.args[0] + " is doing now,so wait....");
				return;
			} else {
				pendingActions.put((String) action.args[0], action);
			}
		}
		AdLog.log(" addAction " + action.type + ",startTimestamp," + action.startTime);
		if (action.startTime > 0) {
			if (action.startTime > System.currentTimeMillis()) {
				synchronized (delayedQueue) {
					delayedQueue.add(action);
				}
			} else {
				synchronized (actionQueue) {
					actionQueue.addLast(action);
				}
			}
		} else {
			synchronized (actionQueue) {
				actionQueue.addLast(action);
			}
		}
	}

	public void activate(MessageAdScheduler caller) {
		if (!running) {
			running = true;
			startWorker();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private String cacheDir;

	@Override
	public void onCreate() {
		AdLog.log("service on create");
		super.onCreate();
		// Requires the Application to implement ApplicationListener, otherwise this cast throws
		// during creation.
		application = (ApplicationListener) getApplication();
		// Read once here; every image download writes into this directory.
		cacheDir = application.appSettings.getCacheDir();
		// Starts with capacity 20; the comparator decides which delayed task sits at the head.
		delayedQueue = new PriorityQueue<AdTask>(20, new DelayComparator(this));

		HttpParams httpParameters = new BasicHttpParams();

		/* 使用HTTP/1.1版本 */
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		/* 设置字符集 */
		HttpProtocolParams.setContentCharset(httpParameters, "utf-8");

		// The pool allows 20 connections in total, so the per-route default of 50 set below can
		// never be reached.
		ConnManagerParams.setMaxTotalConnections(httpParameters, 20);

		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		connPerRoute.setDefaultMaxPerRoute(50);

		ConnManagerParams.setMaxConnectionsPerRoute(httpParameters, connPerRoute);
		/* 等待连接池连接可用超时 */
		ConnManagerParams.setTimeout(httpParameters, 20000);

		/* 不使用 Expect: 100-continue */
		httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
		/* 设置读取超时时间 */
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		/* 设置socket buffer大小 */
		HttpConnectionParams.setSocketBufferSize(httpParameters, 2 * 1024);

		SchemeRegistry sr = new SchemeRegistry();
		/* 设置指定http/https协议和端口 */
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A thread-safe manager lets the single client be shared by every download on any thread.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, sr);
		/* 采用ThreadSafe的ClientConnectionManager */
		httpClient = new DefaultHttpClient(ccm, httpParameters);
	}

	/**
	 * Loads AD_CACHE_FILE from the app's files directory as Properties and replaces
	 * application.cacheProperties. A missing file leaves the old properties untouched, and any
	 * exception is printed and swallowed.
	 */
	private void loadCachedConfig() {
		try {
			File path = application.getFilesDir();
			File cacheFile = new File(path, AdConstants.AD_CACHE_FILE);
			if (cacheFile.exists()) {
				AdLog.log(AdConstants.AD_CACHE_FILE + " file exists!");
				FileInputStream inputStream = new FileInputStream(cacheFile);
				if (inputStream != null) {
					Properties properties = new Properties();
					properties.load(inputStream);
					IoUtils.closeQuietly(inputStream);
					application.cacheProperties = properties;
					AdLog.log(AdConstants.AD_CACHE_FILE + " values " + properties);
				}
			} else {
				AdLog.log(AdConstants.AD_CACHE_FILE + " file not exists!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		AdLog.log("on Destroy");
		super.onDestroy();
		// Undoes the registration made in handleStart.
		application.getMessageScheduler().setService(null);
	}

	DefaultHttpClient httpClient;
	private ApplicationListener application;
	private Thread workerThread;

	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent);
	}

	private void handleStart(Intent intent) {
		// Runs on every start request, so the scheduler always holds the instance that was started
		// most recently.
		application.getMessageScheduler().setService(this);
	}

	@Override
	public void run() {
		// Gives this thread a Looper, which any Handler created on it during task processing
		// needs.
		Looper.prepare();
		boolean exit = false;
		AdTask action = null;
		while (!exit) {
			// Due tasks are always taken before delayed ones. The unlocked isEmpty is only a cheap
			// pre-check and is repeated under the lock.
			if (action == null && !actionQueue.isEmpty()) {
				synchronized (actionQueue) {
					if (!actionQueue.isEmpty()) {
						action = actionQueue.removeFirst();
					}
				}
			}
			if (action == null && !delayedQueue.isEmpty()) {
				synchronized (delayedQueue) {
					// Only the head of the priority queue is examined. If it is not due yet, it is
					// put back and no delayed task runs this pass.
					action = delayedQueue.remove();
					if (action.startTime > System.currentTimeMillis()) {
						delayedQueue.add(action);
						action = null;
					}
				}
			}
			if (action != null) {
				processAction(action);
				action = null;
				// This resets the idle clock, and the 1 s sleep after it limits processing to
				// about one task per second.
				lastIdleTime = System.currentTimeMillis();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (!actionQueue.isEmpty() || !delayedQueue.isEmpty()) {
				// waiting delayed queue.
				try {
					// Tasks are waiting but none is due, so a delayed task can start up to about 5
					// s after its startTime.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				long current = System.currentTimeMillis();
				// Whole idle seconds since the last task. For example, lastIdleTime 1000 and
				// current 11500 give 10, so the loop ends; otherwise it checks again every 1.5 s.
				long idlTime = (current - lastIdleTime) / 1000;
				AdLog.log("actionQueue:" + actionQueue.size() + ",actionQueueDelayed:" + delayedQueue.size() + ",wait " + idlTime + " seconds!");
				if (idlTime >= 10) {
					exit = true;
				} else {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// queue is empty, game over.
		AdLog.log("==============why stop===============");
		stopSelf();
		// Clearing this lets a later startWorker call create a new thread.
		workerThread = null;
	}
}
