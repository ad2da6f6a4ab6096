/*
 * Each test shares a local HTTP server built by AdDataServiceTest.serve, whose hits list records
 * request paths in arrival order, including paths answered with 404. setUp saves the static
 * AdConstants fields that parsing rewrites. tearDown puts them back, stops the server and destroys
 * any service a test started, so no test leaks state to the next. The service is always started
 * through AdDataServiceTest.startService, which uses the start intent the app itself queued.
 */
package com.jalrator.shootbubble.adc.core;

import static com.jalrator.shootbubble.adc.core.AdDataServiceTest.await;
import static com.jalrator.shootbubble.adc.core.AdDataServiceTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrator.shootbubble.adc.data.AdConfigParser;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules under the ad data service: delayed queue, ignored URLs, per-day message count, config URLs. */
@RunWith(RobolectricTestRunner.class)
public class AdDataRulesTest {
    /**
     * Response bodies keyed by request path; any path absent here is answered with 404.
     */
    final Map<String, byte[]> files = new HashMap<>();
    /**
     * Synchronized because the server handler adds to it on its own thread while the test reads
     * it.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    ApplicationListener app;
    HttpServer server;
    String base;
    ServiceController<FunctionService> service;
    /**
     * Copies of static AdConstants values, restored in tearDown because parse() overwrites them.
     */
    String ds, imagesDir, appsDir, title;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationListener) RuntimeEnvironment.getApplication();
        server = AdDataServiceTest.serve(files, hits);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ds = AdConstants.AD_DS;
        imagesDir = AdConstants.AD_IMAGES_DIR;
        appsDir = AdConstants.AD_APPS_DIR;
        title = AdConstants.featuredTitle;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop(0);
        AdConstants.AD_DS = ds;
        AdConstants.AD_IMAGES_DIR = imagesDir;
        AdConstants.AD_APPS_DIR = appsDir;
        AdConstants.featuredTitle = title;
    }

    /**
     * Enqueues a message task for a path on the local server. A startTime of 0 lies in the past,
     * so that task is due at once.
     */
    AdTask image(String name, long startTime) {
        AdTask task = MessageAdScheduler.newMessage(base + "/" + name);
        task.startTime = startTime;
        app.getMessageScheduler().enqueue(task);
        return task;
    }

    @Test
    public void delayedTasksRunInStartTimeOrderAndNotBefore() throws Exception {
        // Tasks are queued out of order (late, soon, now) before the service starts, so the
        // expected hit order now, soon, late can only come from ordering by startTime. None of
        // these paths is in files, so each answers 404, but the hit is still recorded, which is
        // all this test needs.
        long now = System.currentTimeMillis();
        AdTask late = image("late.png", now + 6000);
        image("soon.png", now + 4000);
        image("now.png", 0);
        service = AdDataServiceTest.startService(app);
        await("late request", () -> hits.contains("/late.png"));
        // The late request came no earlier than its startTime, six seconds after now, so the task
        // did not run early.
        assertTrue(System.currentTimeMillis() >= late.startTime);
        assertEquals(Arrays.asList("/now.png", "/soon.png", "/late.png"), hits);
    }

    @Test
    public void configUrlAnswering404IsIgnoredAfterwards() throws Exception {
        // A 404 on this config URL must put it on the ignore list, so a later update carrying a
        // new dv value does not fetch it again.
        String ds = base + "/ads/gone.json";
        AdDataServiceTest.online(app, "{\"ds\":\"" + ds + "\",\"dv\":\"3\"}");
        service = AdDataServiceTest.startService(app);
        await("404 ignored", () -> !FunctionService.isNotIgnored(ds));
        AdDataServiceTest.online(app, "{\"ds\":\"" + ds + "\",\"dv\":\"4\"}");
        // x.png is queued after the second update as a marker: once its hit arrives, the service
        // has handled the later work, and the hit list must still hold gone.json only once.
        files.put("/x.png", new byte[] {1});
        image("x.png", 0);
        await("next request", () -> hits.contains("/x.png"));
        assertEquals(Arrays.asList("/ads/gone.json", "/x.png"), hits);
        // Neither dv value may be stored, since no config came back from the URL.
        assertEquals("", app.appSettings.getDv());
    }

    @Test
    public void messageCountHoldsPerDay() {
        AdDataServiceTest.connect(app);
        Map<String, String> params = new HashMap<>();
        params.put("count", "2");
        params.put("interval", "60");
        params.put("action", "market://details?id=com.other.msg");
        params.put("name", "Msg Game");
        MessageAdManager manager = app.getMessageManager();
        AppSettings.setGpStatus("active"); // no AdState name: not active
        long now = System.currentTimeMillis();
        // Each step sets the count and last-message time directly and then calls the manager. With
        // count 2 and 61 s elapsed, the daily limit of 2 blocks it. With count 1 and 30 s elapsed,
        // the 60 s interval blocks it. With count 1 and 61 s elapsed, one notification is posted
        // and the count rises to 2.
        AppSettings.setMsgCount(2);
        AppSettings.setLastMsgTime(now - 61000);
        manager.showMessageNotification(false, params); // today's two are spent
        AppSettings.setMsgCount(1);
        AppSettings.setLastMsgTime(now - 30000);
        manager.showMessageNotification(false, params); // interval not over
        assertTrue(notifications(app).isEmpty());
        AppSettings.setMsgCount(1);
        AppSettings.setLastMsgTime(now - 61000);
        manager.showMessageNotification(false, params);
        assertEquals(1, notifications(app).size());
        assertEquals(2, AppSettings.getMsgCount());
        AppSettings.setMsgCount(2);
        AppSettings.setLastMsgTime(now - 86400000L); // yesterday: a new day's count
        // With the last time a full day back, the count restarts: from 2 it becomes 1 after this
        // call.
        manager.showMessageNotification(false, params);
        assertEquals(1, AppSettings.getMsgCount());
    }

    @Test
    public void parserBuildsImageAndApkUrlsFromTheDsFolder() {
        // A ds file under /sub/ads makes the parser derive the sibling folders /sub/images and
        // /sub/apps.
        AdConstants.AD_DS = "http://host/sub/ads/conf.json";
        // Entry A has no dlink, so its apk name comes from the last package segment (com.a gives
        // a.apk). Entry B has no pname, so its package comes from the market url and its icon
        // becomes com.b_ic.png, while its dlink is used as given. The third entry has no url and
        // is dropped, which leaves two.
        String json = "{\"list\":[{\"name\":\"A\",\"pname\":\"com.a\",\"icon\":\"a_ic.png\",\"url\":\"market://details?id=com.a\"},"
                + "{\"name\":\"B\",\"url\":\"market://details?id=com.b\",\"dlink\":\"b-2.apk\"},{\"name\":\"no url\",\"pname\":\"com.c\"}],"
                + "\"tp\":[{\"url\":\"market://details?id=com.p\",\"adimg\":\"p_tp.png\"},{\"adimg\":\"q_tp.png\"}]}";
        AdConfigParser parser = new AdConfigParser(json.getBytes(StandardCharsets.UTF_8));
        parser.parse();
        assertEquals("http://host/sub/images", AdConstants.AD_IMAGES_DIR);
        assertEquals("http://host/sub/apps", AdConstants.AD_APPS_DIR);
        List<AppAd> apps = parser.getAppList();
        assertEquals(2, apps.size());
        assertEquals("http://host/sub/images/a_ic.png", apps.get(0).iconUrl);
        assertEquals("http://host/sub/apps/a.apk", apps.get(0).downloadLink);
        assertEquals("com.b", apps.get(1).packageName);
        assertEquals("http://host/sub/images/com.b_ic.png", apps.get(1).iconUrl);
        assertEquals("http://host/sub/apps/b-2.apk", apps.get(1).downloadLink);
        // The second tp entry has no url and is dropped. The kept one takes its package from the
        // url and its icon and apk names from the last package segment, so com.p gives p_ic.png
        // and p.apk.
        List<AppAd> promos = parser.getPromoList();
        assertEquals(1, promos.size());
        assertEquals("com.p", promos.get(0).packageName);
        assertEquals("http://host/sub/images/p_tp.png", promos.get(0).adImageUrl);
        assertEquals("http://host/sub/images/p_ic.png", promos.get(0).iconUrl);
        assertEquals("http://host/sub/apps/p.apk", promos.get(0).downloadLink);
    }
}
