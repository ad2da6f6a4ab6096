/*
 * Runs the ad data service end to end inside Robolectric. A JDK HttpServer on a free loopback port
 * serves fixed files and records each requested path. Online parameters are written to the
 * analytics config file and reloaded, and the service is built from the start intent the app
 * queued. Downloads run on other threads while results reach the main looper, which only runs when
 * idled, so await polls a condition and idles that looper between checks. The static helpers are
 * also used by AdDataRulesTest.
 */
package com.jalrator.shootbubble.adc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalrator.shootbubble.MenuActivity;
import com.jalrator.shootbubble.adc.activities.MoreAppsListActivity;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.jalrator.shootbubble.adc.util.BitmapCache;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.adc.widget.UrlImageView;
import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.AppSettings;
import com.jalrator.shootbubble.ads.ApplicationListener;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The ad data service's jobs, from the app's start, against a local HTTP server reached through "ds". */
@RunWith(RobolectricTestRunner.class)
public class AdDataServiceTest {
    /**
     * One listed app and one tp promo. icon and adimg are bare file names that resolve against the
     * images folder beside the config, which is why files serves /images/other_ic.png.
     */
    static final String CONFIG = "{\"title\":\"Our Games\",\"list\":[{\"name\":\"Other Game\",\"pname\":\"com.other.game\","
            + "\"desc\":\"Pop it\",\"icon\":\"other_ic.png\",\"url\":\"market://details?id=com.other.game\"}],"
            + "\"tp\":[{\"url\":\"market://details?id=com.other.promo\",\"adimg\":\"promo_tp.png\"}]}";

    final Map<String, byte[]> files = new HashMap<>();
    final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    HttpServer server;
    String base;
    ApplicationListener app;
    ServiceController<FunctionService> service;
    /**
     * Static values saved in setUp and put back in tearDown, so one test's changes do not reach
     * the next.
     */
    int msgDelay, msgInterval;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationListener) RuntimeEnvironment.getApplication();
        msgDelay = AdConstants.AD_MSG_DELAY_CONFIG;
        msgInterval = AdConstants.AD_MSG_INTERVAL_CONFIG;
        server = serve(files, hits);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        files.put("/ads/conf.json", CONFIG.getBytes(StandardCharsets.UTF_8));
        files.put("/images/other_ic.png", png());
        files.put("/images/pic.png", png());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop(0);
        AdConstants.AD_MSG_DELAY_CONFIG = msgDelay;
        AdConstants.AD_MSG_INTERVAL_CONFIG = msgInterval;
    }

    /** Answers the files' bytes, 404 for others, and records each path asked. */
    static HttpServer serve(Map<String, byte[]> files, List<String> hits) throws Exception {
        // Port 0 lets the system pick a free port; callers read it back from getAddress to build
        // base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The path is recorded before the lookup, so 404 requests count as hits too. The tests
            // rely on this to prove a missing URL was asked for exactly once.
            hits.add(path);
            byte[] body = files.get(path);
            // A length of -1 tells HttpServer there is no body, which fits the 404; for 200 the
            // exact length is declared before the bytes are written.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        return server;
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 RGB PNG is enough for the image loaders to decode a bitmap.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static void online(Context app, String json) throws Exception {
        // Writes the JSON to the file named by MobclickAgent.CONFIG_FILE_NAME and reloads the
        // online config. idle then lets work posted to the main looper run before the caller goes
        // on.
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), MobclickAgent.CONFIG_FILE_NAME))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        MobclickAgent.updateOnlineConfig(app);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scheduler asked for the service: start it the way the system would. */
    void online(String json) throws Exception {
        online(app, json);
    }

    void startService() {
        service = startService(app);
    }

    static ServiceController<FunctionService> startService(android.app.Application app) {
        // Robolectric records startService calls instead of running them. Taking the next one
        // checks that the app asked for FunctionService and reuses its intent, extras included.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FunctionService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(FunctionService.class, started).create().startCommand(0, 1);
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 s. Each round sleeps 50 ms so worker threads can progress, then idles
        // the main looper so anything they posted is applied before the next check.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }

    static void connect(Context app) {
        // Marks wifi as both present and active, so connectivity checks see a network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The Play Store installed, and the app through it, but with no launcher activity to open. */
    static void storeWithoutLauncher(ApplicationListener app) {
        // Installs the store package and com.some.app, then makes the store the installer of
        // com.some.app. The app's getInstallerType result is stored as the gp status.
        for (String p : new String[] {ApplicationListener.MARKET_PACKAGE, "com.some.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        app.getPackageManager().setInstallerPackageName("com.some.app", ApplicationListener.MARKET_PACKAGE);
        AppSettings.setGpStatus(app.getInstallerType());
    }

    static List<Notification> notifications(Context app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** ds/dv online parameters: the config is downloaded, parsed, saved, and its icons cached. */
    void downloadConfig() throws Exception {
        // The config path on the local server goes in ds; dv 7 is the value the first test later
        // expects to find saved.
        online("{\"ds\":\"" + base + "/ads/conf.json\",\"dv\":\"7\"}");
        startService();
        // The wait checks a cache file keyed by the hash of the bare icon name, and the app list
        // too, because the two are written separately.
        await("config and icon", () -> new File(AppSettings.cacheDir, BitmapCache.md5Hex("other_ic.png")).exists()
                && app.getAppList().size() == 1);
    }

    @Test
    public void houseAdConfigIsDownloadedSavedAndReadAgainAtTheNextStart() throws Exception {
        downloadConfig();
        AppAd ad = (AppAd) app.getAppList().get(0);
        assertEquals("com.other.game", ad.packageName);
        assertEquals(base + "/images/other_ic.png", ad.iconUrl);
        assertEquals(base + "/images/promo_tp.png", ((AppAd) app.getPromoList().get(0)).adImageUrl);
        assertEquals("7", app.appSettings.getDv());
        assertTrue(new File(app.getFilesDir(), AdConstants.AD_DATA_FILE).isFile());
        assertTrue(hits.contains("/images/other_ic.png"));

        // With the server stopped and the list cleared, the second onCreate can only restore the
        // entry from the saved data file.
        server.stop(0);
        app.setAppList(new ArrayList());
        app.onCreate();
        idle();
        assertEquals("com.other.game", ((AppAd) app.getAppList().get(0)).packageName);
        // The list activity builds its adapter from the restored app list, so it shows that one
        // entry.
        ActivityController<MoreAppsListActivity> more = Robolectric.buildActivity(MoreAppsListActivity.class).create();
        assertEquals(1, more.get().getListAdapter().getCount());
        assertEquals("Other Game", ((AppAd) more.get().getListAdapter().getItem(0)).name);
        more.destroy();
    }

    @Test
    public void imagesAreDownloadedShownAndCachedAndMissingOnesAreNotAskedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UrlImageView view = new UrlImageView(activity);
        String url = base + "/images/pic.png";
        view.loadUrl(activity, url);
        startService();
        await("image shown", () -> view.getDrawable() != null);
        // For this download, the cache key is the MD5 hex of the full URL.
        String key = BitmapCache.md5Hex(url);
        assertTrue(new File(AppSettings.cacheDir, key).isFile());
        assertNotNull(BitmapCache.loadFromDisk(key));
        Bitmap shown = BitmapCache.getBitmap(key);
        // A second view with the same URL must get the very bitmap already held in memory, and the
        // server must have seen the path only once.
        UrlImageView again = new UrlImageView(activity);
        again.loadUrl(activity, url);
        assertSame(shown, ((android.graphics.drawable.BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(1, Collections.frequency(hits, "/images/pic.png"));

        String missing = base + "/images/none.png";
        new UrlImageView(activity).loadUrl(activity, missing);
        // The 404 puts the URL on the ignore list, so the second load of it below must not reach
        // the server.
        await("404 ignored", () -> !FunctionService.isNotIgnored(missing));
        // later.png is served only from now on. Once it shows, the service has handled the
        // requests queued after the missing one, so the count of none.png hits is final.
        files.put("/images/later.png", files.get("/images/pic.png"));
        new UrlImageView(activity).loadUrl(activity, missing);
        UrlImageView later = new UrlImageView(activity);
        later.loadUrl(activity, base + "/images/later.png");
        await("later image", () -> later.getDrawable() != null);
        assertEquals(1, Collections.frequency(hits, "/images/none.png"));
    }

    @Test
    public void networkChangeLeadsToAMessageNotification() throws Exception {
        connect(app);
        storeWithoutLauncher(app);
        // msg_delay=-1 arrives through ad_config and count=2 through ad_msg. The ad_msg entry maps
        // a package to the name that begins the notification text.
        online("{\"ad_config\":\"{msg_delay=-1}\",\"ad_msg\":\"{count=2}{com.other.msg=Msg Game}\"}");
        // The connectivity broadcast sets the message path going; idle delivers it before the
        // service is built.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        startService();
        // The message task must be set at least 90 s ahead; endDelay then makes it due now, so the
        // test need not wait.
        endDelay(AdTask.TYPE_START_MESSAGE, 90000);
        // Both conditions are awaited because the stored count and the posted notification change
        // separately.
        await("notification", () -> notifications(app).size() == 1 && AppSettings.getMsgCount() == 1);
        Notification n = notifications(app).get(0);
        assertEquals("Free Game of the Day", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Msg Game "));
        assertEquals(1, AppSettings.getMsgCount());
    }

    @Test
    public void withoutAdMsgTheNotificationOffersAListedApp() throws Exception {
        connect(app);
        storeWithoutLauncher(app);
        downloadConfig();
        online("{\"ds\":\"" + base + "/ads/conf.json\",\"dv\":\"7\",\"ad_config\":\"{msg_delay=-1}\"}");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Without ad_msg, the queued task is of the data-message type and must be set more than 80
        // s ahead; the notification then names the listed app.
        endDelay(AdTask.TYPE_START_DATA_MESSAGE, 80000);
        await("notification", () -> notifications(app).size() == 1);
        assertTrue(notifications(app).get(0).extras.getString(Notification.EXTRA_TITLE).startsWith("Other Game "));
    }

    /** Waits for the delayed task of the type, checks that it waits, and ends its wait. */
    void endDelay(int type, long minDelay) throws Exception {
        // The queue is locked while it is peeked or changed because the service thread uses it
        // too. Setting startTime to now ends the wait without sleeping.
        PriorityQueue<AdTask> delayed = delayedQueue();
        await("task queued", () -> {
            synchronized (delayed) {
                // Only the head counts: the wanted task must be the next one due.
                return !delayed.isEmpty() && delayed.peek().type == type;
            }
        });
        synchronized (delayed) {
            AdTask task = delayed.peek();
            assertTrue(task.startTime > System.currentTimeMillis() + minDelay);
            task.startTime = System.currentTimeMillis(); // its delay is over
        }
    }

    PriorityQueue<AdTask> delayedQueue() throws Exception {
        // delayedQueue is a private field of FunctionService. This reads the instance held by the
        // running service, so startService must have run first.
        Field f = FunctionService.class.getDeclaredField("delayedQueue");
        f.setAccessible(true);
        return (PriorityQueue<AdTask>) f.get(service.get());
    }

    @Test
    public void launchNotificationOffersAListedAppAfterTheLaunchDelay() throws Exception {
        downloadConfig();
        connect(app);
        storeWithoutLauncher(app);
        // Building MenuActivity from the launcher intent stands for a real app launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MenuActivity.class, launch).setup();
        idle();
        assertTrue(notifications(app).isEmpty());
        // Advancing main-looper time by 151 s carries it past the launch delay, so the
        // notification appears without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
        assertEquals(1, notifications(app).size());
        Notification n = notifications(app).get(0);
        assertEquals("Free Game of the Day", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Other Game "));
    }

    /** A geocoder that finds a two-line address everywhere. */
    @Implements(Geocoder.class)
    public static class TwoLineGeocoder {
        /**
         * Every query gets the same two-line address, whatever the coordinates and maxResults.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            address.setAddressLine(1, "Springfield");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = TwoLineGeocoder.class)
    public void locationAndCachedAnswersTasksRun() throws Exception {
        // Seeds the cached-answers file with one key; the test later waits for cacheProperties to
        // hold quit=2,1,0.
        try (OutputStream out = app.openFileOutput(AdConstants.AD_CACHE_FILE, 0)) {
            out.write("quit=2,1,0".getBytes(StandardCharsets.UTF_8));
        }
        // Grants fine location by editing the package info Robolectric keeps. The check below
        // confirms the grant took effect before the service runs.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A latitude that changes from run to run, so a location left over from another run cannot
        // pass the equality check.
        double lat = (System.nanoTime() % 8000) / 100.0;
        here.setLatitude(lat);
        here.setLongitude(-3.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.getPackageManager()
                .checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, app.getPackageName()));
        startService();
        await("cached answers", () -> "2,1,0".equals(app.cacheProperties.getProperty("quit")));
        await("location", () -> DeviceUtils.getLastLocation(null) != null
                && DeviceUtils.getLastLocation(null).getLatitude() == lat);
        // The two address lines are joined with a space and stored under location in the default
        // shared preferences.
        await("address", () -> "1 Main St Springfield".equals(
                PreferenceManager.getDefaultSharedPreferences(app).getString("location", null)));
    }
}
