package com.d6.lib;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for tests and the start command: runs the services the app starts, follows the
 * activities it starts and idles the main looper while the stub server's answers arrive.
 */
public class Device {

    private static StubServer server;

    /** Starts a fresh stub server (fresh data) and clears the app's process-wide singletons. */
    public static void boot() throws Exception {
        shutdown();
        if (System.getProperty("d6.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        server = StubServer.start(new File("stubs/data"), new File("target/stub-server"));
        resetStatics();
        // the process-wide objects the application's onCreate makes, for this test's application
        com.d6.lib.services.DataCache.getInstance((D6CommunicatorApplication) app());
        com.d6.lib.ads.AdImpressionLogger.getInstance(app());
        // a device has an id of its own
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f1d2c3b4a596877");
    }

    public static void shutdown() {
        for (String key : changedMeta.keySet()) {
            writeMeta(key, changedMeta.get(key));
        }
        changedMeta.clear();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static final Bundle changedMeta = new Bundle();

    /** Changes the app's manifest meta-data, as another white-label build would have it; shutdown() undoes it. */
    public static void meta(String key, Object value) throws Exception {
        if (!changedMeta.containsKey(key)) {
            Object old = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
            if (old instanceof Integer) changedMeta.putInt(key, (Integer) old); else changedMeta.putString(key, (String) old);
        }
        writeMeta(key, value);
        Bundle seen = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA).metaData;
        assertEquals(String.valueOf(value), String.valueOf(seen.get(key)));
    }

    private static void writeMeta(String key, Object value) {
        Bundle[] bundles = {shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData,
                app().getApplicationInfo().metaData};
        for (Bundle b : bundles) {
            if (b == null) continue;
            if (value instanceof Integer) b.putInt(key, (Integer) value); else b.putString(key, (String) value);
        }
    }

    /** A page of the stub server, error pages included. */
    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process starts with new singletons: Robolectric keeps static fields between tests. */
    static void resetStatics() throws Exception {
        String[] lazy = {"com.d6.lib.services.DataServiceHelper", "com.d6.lib.services.DataCache",
                "com.d6.lib.services.InstallationServiceHelper", "com.d6.lib.utils.SharedPreferencesManager",
                "com.d6.lib.ads.AdImpressionLogger", "em.app.tracker.EmTracker", "em.app.tracker.VisitUtil",
                "em.app.tracker.TrackerUtil", "em.app.application.EmApplication",
                "android.support.v4.content.LocalBroadcastManager"};
        for (String name : lazy) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        String[] eager = {"com.d6.lib.utils.D6Util", "com.d6.lib.ads.AdConfigCache", "com.d6.lib.coupons.CouponCache"};
        for (String name : eager) {
            Class<?> c = Class.forName(name);
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, k.newInstance());
                }
            }
        }
        setStatic("com.d6.lib.services.DataService", "isDownloadingContent", false);
        setStatic("com.d6.lib.activities.MainActivity", "successFlag", false);
        setStatic("com.d6.lib.activities.MainActivity", "refresh", false);
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs every service the app has started so far; returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int runServices() {
        int n = 0;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
                    n++;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return n;
    }

    /** Idles the main looper and runs started services until the condition holds; false on time-out. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            runServices();
            // the app's clock moves with the wall clock, so posted delays (Volley's image batching) come due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs for a while so that pending answers and posted work settle. */
    public static void settle(long ms) {
        runUntil(() -> false, ms);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Builds and shows the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
