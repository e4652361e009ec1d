/*
 * Robolectric tests drive the library's service helper against a stub backend and check what ends
 * up in the DAO session, the DataCache, the result broadcasts and the listener callbacks. Each
 * test boots a fresh device and builds a new AppSteps, which wraps common sequences such as
 * loading settings, loading the feed directory, registering and syncing, and keeps every broadcast
 * it sees. A test notes the broadcast count before a request so it can wait only for that
 * request's result. Other tests read callbacks that a receiver from listen() appends, in order, to
 * the heard list. Several tests change the stub backend's maps, stop its plain http listener or
 * shut the device down mid-test to force the failure paths.
 */
package com.d6.lib;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.event.AdsLoadedEvent;
import com.d6.lib.event.SponsoredAdsLoadedEvent;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.AuthenticateBroadcastReceiver;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.RegistrationBroadcastListener;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataService;
import com.d6.lib.services.InstallationServiceHelper;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.d6.lib.AppSteps.dao;
import static com.d6.lib.AppSteps.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Rebuilt in boot() after Device.boot(), so each test gets its own broadcast record and helper
     * sequences.
     */
    private AppSteps steps;
    /** What the listeners of a screen's DataServiceBroadcastReceiver heard. */
    private final List<String> heard = new ArrayList<>();

    /**
     * Device.boot() runs first because AppSteps is constructed against the booted device.
     */
    @Before
    public void boot() throws Exception {
        Device.boot();
        steps = new AppSteps();
    }

    @After
    public void stop() throws Exception {
        // Some tests also call Device.shutdown() themselves to make the server unreachable, so
        // this is a second shutdown in those tests.
        Device.shutdown();
    }

    /** The first broadcast for request after from; it must come. */
    private Intent result(int request, int from) {
        Intent intent = steps.await(request, from);
        assertNotNull("broadcast " + request, intent);
        return intent;
    }

    /**
     * The default of false means a broadcast without a PROCESSOR_STATUS extra counts as a failure.
     */
    private static boolean ok(Intent intent) {
        return intent.getBooleanExtra("PROCESSOR_STATUS", false);
    }

    /** A receiver as the screens register it, with the registration and login listeners. */
    private void listen() {
        // The receiver is registered with the local broadcast manager for the DATA_INTENT action.
        // Each callback appends a fixed tag, and the preauthorisation failure adds its message
        // after "preauth:", so tests compare plain strings in arrival order through hear().
        DataServiceBroadcastReceiver receiver = new DataServiceBroadcastReceiver();
        receiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            public void onRegistrationSuccessful() { heard.add("registered"); }
            public void onAmadeusRegistrationFailure(String message) { heard.add("preauth:" + message); }
            public void onRegistrationFailure() { heard.add("registration failed"); }
            public void onDeregistrationSuccessful() { heard.add("deregistered"); }
            public void onDeregistrationFailure() { heard.add("deregistration failed"); }
            public void onRegistrationPartiallySuccessful() { heard.add("partly"); }
        });
        receiver.setAuthenticateBroadcastReceiver(new AuthenticateBroadcastReceiver() {
            public void onAuthenticatedSuccessful() { heard.add("auth ok"); }
            public void onAuthenticatedFailure() { heard.add("auth failed"); }
            public void onAuthenticatedDenied() { heard.add("auth denied"); }
        });
        LocalBroadcastManager.getInstance(Device.app()).registerReceiver(receiver, new IntentFilter("DATA_INTENT"));
    }

    /** Stops the stub server's http listener; its https listener goes on. */
    private static void stopPlainHttp() throws Exception {
        // s.get(null) reads Device's server field as a static field. The http field is looked up
        // on that field's declared type, so renaming either field makes this throw
        // NoSuchFieldException at run time. stop(0) closes the listener with no delay.
        Field s = Device.class.getDeclaredField("server");
        s.setAccessible(true);
        Field http = s.getType().getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(s.get(null))).stop(0);
    }

    /**
     * Index is zero-based in callback order, so hear(1) waits until two callbacks have arrived. It
     * fails if the condition is not met within the runUntil limit of 20000.
     */
    private String hear(int index) {
        assertTrue("listener " + index, Device.runUntil(() -> heard.size() > index, 20000));
        return heard.get(index);
    }

    @Test
    public void globalSettingsAreStoredKeptWhenUpToDateAndRefusedWithAWrongToken() throws Exception {
        // The first load stores the full settings: serial 12, a logo, the enabled flags, and 2
        // countries, 5 regions, 2 languages and 4 strings. No feed comes with this app's settings.
        steps.settings();
        DaoSession d = dao();
        Settings s = d.getSettingsDao().load(0L);
        assertEquals(12L, (long) s.getSerial());
        assertNotNull(s.getApplicationLogo());
        assertTrue(s.getAdsEnabled() && s.getCouponsEnabled() && s.getClientsEnabled());
        long[] stored = {d.getCountryDao().count(), d.getRegionDao().count(), d.getLangDao().count(), d.getStringsDao().count()};
        assertEquals("[2, 5, 2, 4]", Arrays.toString(stored));
        assertEquals(0, d.getFeedDao().count());

        steps.settings();  // up to date: only the serial comes back
        // Clearing the session makes the next loads read the rows again instead of returning the
        // objects held from the first load. The check then sees what the up-to-date answer left in
        // the database.
        d.clear();
        s = d.getSettingsDao().load(0L);
        assertTrue(s.getAdsEnabled() && s.getCouponsEnabled() && s.getThirdPartyEnabled());
        assertEquals("Whitestone Communicator", s.getAppName());
        assertNotNull(s.getApplicationLogo());
        // Both arrays go through Arrays.toString, so any change in the four counts shows in the
        // failure message.
        assertEquals(Arrays.toString(stored), Arrays.toString(new long[]{d.getCountryDao().count(),
                d.getRegionDao().count(), d.getLangDao().count(), d.getStringsDao().count()}));

        // With a wrong settings token the request-20 broadcast must still arrive, but with a
        // failed status.
        Device.meta("settings_token", "wrong-token");
        int from = steps.broadcasts.size();
        helper().loadGlobalSettings();
        assertFalse(ok(result(20, from)));
    }

    @Test
    public void appWithoutClientsGetsItsFeedAndThePreauthorisationMessageReachesTheListener() throws Exception {
        // This app id and its own token select settings with clients disabled and a single open
        // feed, 10605, delivered with the settings.
        Device.meta("app_id", 272);
        Device.meta("settings_token", "hvt-settings-2e81d0");
        steps.settings();
        assertFalse(AppSteps.app().getApplicationSettings().getClientsEnabled());
        Feed feed = dao().getFeedDao().loadAll().get(0);
        assertEquals(10605L, (long) feed.getIdentifier());
        assertFalse(feed.getSecure());
        Map<String, Map<String, Object>> apps = MainScreenTest.backend("apps");
        // Raising the serial makes the next settings load out of date, so full settings and the
        // edited translation come again. The feed count staying at 1 shows the re-sent feed
        // replaces the stored one.
        apps.get("272").put("serial", 4L);  // the company's settings change: its client comes again
        Map<String, Map<String, Map<String, Object>>> settings = (Map) apps.get("272").get("settings");
        settings.get("translations").put("en", Collections.singletonMap("welcome", "Welcome aboard, crew"));
        steps.settings();
        assertEquals(1, dao().getFeedDao().count());
        assertEquals("Welcome aboard, crew", AppSteps.app().getString("welcome"));

        stopPlainHttp();  // the user's details and feed tokens go over https only
        listen();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(Device.app());
        // An address the backend has not approved must produce a preauthorisation failure whose
        // message reaches the listener. The first hear(0) waits for it, and the second supplies
        // the failure message.
        prefs.setUserEmail("someone@else.example");
        ArrayList<UserFeed> list = new ArrayList<>(Arrays.asList(AppSteps.newUserFeed(10605)));
        helper().registerFeeds(list);
        assertTrue(hear(0), hear(0).startsWith("preauth:This e-mail address is not yet approved"));

        // With an approved address the same list registers: "registered" arrives second, and the
        // stored user feed gets a user id.
        prefs.setUserEmail("crew@harbourview.example");
        helper().registerFeeds(list);
        assertEquals("registered", hear(1));
        assertNotNull(dao().getUserFeedDao().load(10605L).getUserId());
        helper().deregisterFeeds(new ArrayList<>(Arrays.asList(10605L)));
        assertEquals("deregistered", hear(2));
    }

    @Test
    public void feedDirectoryOfACountryIsStored() {
        steps.settings();
        steps.feeds(1, 11);
        List<Feed> feeds = dao().getFeedDao().loadAll();
        assertEquals(5, feeds.size());
        Feed jacaranda = dao().getFeedDao().load(1102L);
        assertEquals("Jacaranda High School", jacaranda.getTitle());
        assertEquals(11L, (long) jacaranda.getProvinceId());
        assertEquals(1L, (long) jacaranda.getCountryId());
        assertTrue(jacaranda.getSecure());
        assertFalse(jacaranda.getSelected());
    }

    @Test
    public void registrationOfTwoFeedsThenUserUpdatesWithAndWithoutDetails() throws Exception {
        // Each of the two feeds gets its own user id from its own backend.
        steps.registered(1101, 1201);
        UserFeed a = dao().getUserFeedDao().load(1101L);
        UserFeed b = dao().getUserFeedDao().load(1201L);
        assertNotNull(a.getUserId());
        assertNotNull(b.getUserId());
        assertFalse(a.getUserId().equals(b.getUserId()));

        // The page is built from the feed's uuid and user id, so it shows the details that backend
        // holds for exactly this user.
        String page = "http://afeed.schoolapp.example/mydetails.php?feedId=1101&uuid=" + a.getUuid() + "&userId=" + a.getUserId();
        JSONObject details = new JSONObject().put("tel_cell", "082 555 0101");
        // steps.call is given request number 2 along with the action, and the phone number sent as
        // extra details must then appear on the page.
        assertTrue(steps.call(2, () -> helper().updateUser(new ArrayList<>(Arrays.asList(a)), details)));
        assertTrue(Device.get(page), Device.get(page).contains("082 555 0101"));

        // The second update has no details object, so the name must come from the stored
        // preferences. The user id must stay the same across both updates.
        SharedPreferencesManager.getInstance(Device.app()).setUserName("Thandi");
        assertTrue(steps.call(2, () -> helper().updateUser(AppSteps.activeUserFeeds())));
        assertTrue(Device.get(page).contains("Thandi"));
        assertEquals(a.getUserId(), dao().getUserFeedDao().load(1101L).getUserId());
    }

    @Test
    public void unregisterRemovesTheFeedsItemsAndMakesItInactive() {
        steps.registered(1101, 1201);
        // The sync must store items for both feeds, and the cache must hold those of 1101 before
        // the deregistration.
        assertTrue(steps.sync());
        FeedItemDao items = dao().getFeedItemDao();
        assertTrue(items.queryBuilder().where(FeedItemDao.Properties.UserFeedId.eq(1101L)).count() > 0);
        long others = items.queryBuilder().where(FeedItemDao.Properties.UserFeedId.eq(1201L)).count();
        assertTrue(others > 0);
        DataCache cache = DataCache.getInstance(AppSteps.app());
        assertTrue(cache.getAllFeedItems().stream().anyMatch(i -> i.getUserFeedId() == 1101L));
        steps.feeds(1, 11);
        // A registered feed shows as selected in the directory.
        assertTrue(dao().getFeedDao().load(1101L).getSelected());

        // Deregistration answers on request 5.
        assertTrue(steps.call(5, () -> helper().deregisterFeeds(new ArrayList<>(Arrays.asList(1101L)))));
        // the screens hear of it with the cache already holding only the feeds left
        assertTrue(cache.getAllFeedItems().stream().noneMatch(i -> i.getUserFeedId() == 1101L));
        assertTrue(cache.getAllFeedItems().stream().anyMatch(i -> i.getUserFeedId() == 1201L));
        assertEquals(0, items.queryBuilder().where(FeedItemDao.Properties.UserFeedId.eq(1101L)).count());
        // The alert and news rows of feed 1101 are deleted along with its feed items, while the
        // count for 1201 must not change.
        assertNull(dao().getAlertDao().load(1101081L));
        assertNull(dao().getNewsDao().load(1101071L));
        assertEquals(others, items.queryBuilder().where(FeedItemDao.Properties.UserFeedId.eq(1201L)).count());
        // The session is cleared again so getActive() reads the updated row instead of the object
        // held from before.
        dao().clear();
        assertFalse(dao().getUserFeedDao().load(1101L).getActive());
        steps.feeds(1, 11);  // an inactive user feed leaves its feed unselected
        dao().clear();
        assertFalse(dao().getFeedDao().load(1101L).getSelected());
    }

    @Test
    public void syncWithoutActiveFeedEndsAndAfterAnUploadOnlyTheNewItemComes() {
        steps.settings();
        assertTrue(steps.sync());  // no feed followed yet

        steps.registered(1101);
        assertTrue(steps.sync());
        // After a sync the cache holds exactly the stored feed items, and this feed has 4 gallery
        // items.
        assertEquals(dao().getFeedItemDao().count(), DataCache.getInstance(AppSteps.app()).getAllFeedItems().size());
        assertEquals(4, dao().getGalleryDao().count());
        // Marking everything read means the only unread item after the upload and the next sync is
        // the new one.
        for (FeedItem item : dao().getFeedItemDao().loadAll()) {
            item.setRead(true);
            dao().getFeedItemDao().update(item);
        }

        UserFeed userFeed = dao().getUserFeedDao().load(1101L);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The upload answers on request 22. The next sync must bring the new gallery row 9000001
        // and a single unread item, 1101042, which also reaches the gallery list in the cache.
        assertTrue(steps.call(22, () -> helper().uploadImage(picture, "Sports day", userFeed)));
        assertTrue(steps.sync());
        assertNotNull(dao().getGalleryDao().load(9000001L));
        List<FeedItem> unread = dao().getFeedItemDao().queryBuilder().where(FeedItemDao.Properties.Read.eq(false)).list();
        assertEquals(1, unread.size());
        assertEquals(1101042L, (long) unread.get(0).getIdentifier());
        assertTrue(DataCache.getInstance(AppSteps.app()).getGalleryFeedItems().stream().anyMatch(i -> i.getIdentifier() == 1101042L));

        // A fresh user feed for the same feed, with user id 4999, is not the registered user, so
        // the backend refuses the upload and request 22 reports failure.
        UserFeed stranger = AppSteps.newUserFeed(1101);
        stranger.setUserId(4999L);
        int from = steps.broadcasts.size();
        helper().uploadImage(picture, "Not mine", stranger);
        assertFalse(ok(result(22, from)));
    }

    @Test
    public void aCacheReloadAskedWhileAnotherRunsHoldsEachItemOnce() {
        steps.registered(1101);
        assertTrue(steps.sync());
        DataCache cache = DataCache.getInstance(AppSteps.app());
        int news = cache.getNewsFeedItems().size();
        assertTrue(news > 0);

        SQLiteDatabase db = dao().getDatabase();
        // The open transaction on the test thread holds the database, so the first reload blocks
        // when it asks for a connection.
        db.beginTransaction();  // the first reload waits for the database, then goes on
        List<String> ready = new ArrayList<>();
        cache.loadFilteredItem(items -> ready.add("first"));
        // Scanning every thread's stack for waitForConnection shows that the first reload is
        // really blocked. The second reload is only asked once the first is still running.
        assertTrue(Device.runUntil(() -> Thread.getAllStackTraces().values().stream().anyMatch(trace -> Arrays.stream(trace)
                .anyMatch(e -> e.getMethodName().equals("waitForConnection"))), 20000));
        cache.loadFilteredItem(items -> ready.add("second"));
        // Ending the transaction releases both reloads. The news count matching the earlier one
        // shows no item was added twice.
        db.endTransaction();
        assertTrue(Device.runUntil(() -> ready.contains("second"), 20000));
        assertEquals(news, cache.getNewsFeedItems().size());
    }

    @Test
    public void syncOfTwoSchoolsEndsWithItsLastAnswerAndAFailedSyncCanBeRetried() throws Exception {
        steps.registered(1101, 1201);
        // The paused executor holds the AsyncTask work, so each school's answer can be released
        // one at a time.
        PausedExecutorService answers = new PausedExecutorService();
        // The override is undone in the finally block so later code runs AsyncTasks on the normal
        // executor, even if an assertion fails.
        ShadowPausedAsyncTask.overrideExecutor(answers);
        try {
            int from = steps.broadcasts.size();
            helper().loadAllContent(AppSteps.activeUserFeeds());
            assertTrue(Device.runUntil(answers::hasQueuedTasks, 20000));
            // Running one task and idling the main looper delivers one school's result, while the
            // other is still pending, so downloading stays true.
            answers.runNext();  // one school's answer
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(DataService.isDownloadingContent);
            // the main screen, restarted by that school's settings, asks again: the synced school is not asked again
            helper().loadAllContent(AppSteps.activeUserFeeds());
            Device.runServices();
            // Exactly one user feed is marked synced after the repeated request, so the finished
            // school was not fetched again.
            assertEquals(1, dao().getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Synced.eq(true)).count());
            // runAll returns how many tasks it ran. The loop goes on until no task is left and the
            // request-1 broadcast has appeared after from.
            assertTrue(Device.runUntil(() -> answers.runAll() == 0
                    && steps.broadcasts.stream().skip(from).anyMatch(i -> i.getIntExtra("DATA_REQUEST", -1) == 1), 20000));
            assertTrue(ok(result(1, from)));
            assertFalse(DataService.isDownloadingContent);
            Map<String, Integer> unread = new HashMap<>();
            for (Tab tab : dao().getTabDao().loadAll()) {
                // The greedy pattern removes everything up to the last dot, so "a.b.NewsFragment"
                // becomes "NewsFragment".
                unread.put(tab.getFragmentName().replaceAll(".*\\.", ""), tab.getUnreadCount());
            }
            // Nothing has been read, so each tab's unread count equals the row count of its table.
            assertEquals(dao().getNewsDao().count(), (long) unread.get("NewsFragment"));
            assertEquals(dao().getCalendarDao().count(), (long) unread.get("NewEventFragment"));
            assertEquals(dao().getResourceDao().count(), (long) unread.get("ResourceFragment"));
            assertEquals(dao().getHomeworkDao().count(), (long) unread.get("HomeworkFragment"));
        } finally {
            ShadowPausedAsyncTask.reset();
        }

        // each school's log gains an item the app cannot read: the sync fails and still ends
        Map<Long, List<Map<String, Object>>> logs = MainScreenTest.backend("logs");
        // Each school's log gains an item with serial 1000000 whose identifier is not a number, so
        // reading the log fails for both schools.
        for (long feed : new long[] {1101, 1201}) {
            Map<String, Object> item = new HashMap<>();
            item.put("feed", "clients");
            item.put("serial", 1000000L);
            item.put("values", Collections.singletonMap("identifier", "not-a-number"));
            logs.get(feed).add(item);
        }
        // The broadcast count before the failing sync, so only broadcasts from this point are
        // searched.
        int failed = steps.broadcasts.size();
        assertFalse(steps.sync());
        // the sync ends, and the cache reloads what was stored before: its broadcast comes before the next sync
        assertTrue(Device.runUntil(() -> !DataService.isDownloadingContent && steps.broadcasts.stream().skip(failed)
                .anyMatch(i -> i.getIntExtra("DATA_REQUEST", -1) == 1 && ok(i)), 20000));

        Device.shutdown();  // the server is gone
        // With the device shut down the sync fails, and the downloading flag must still be
        // cleared.
        assertFalse(steps.sync());
        assertFalse(DataService.isDownloadingContent);
    }

    @Test
    public void loginForTheSecureFeedIsAcceptedDeniedOrFails() {
        steps.settings();
        steps.feeds(1, 11);
        listen();
        // A new user feed supplies the uuid the login is sent with, and is later used for the
        // registration.
        UserFeed userFeed = AppSteps.newUserFeed(1102);
        // A wrong password is denied, the right one is accepted, and only then is the secure feed
        // registered. The three tags arrive at indexes 0, 1 and 2.
        helper().authenticate(1102L, "parent.jacaranda", "wrong", userFeed.getUuid());
        assertEquals("auth denied", hear(0));
        helper().authenticate(1102L, "parent.jacaranda", "Jacaranda-2468", userFeed.getUuid());
        assertEquals("auth ok", hear(1));
        helper().registerFeeds(new ArrayList<>(Arrays.asList(userFeed)));
        assertEquals("registered", hear(2));

        // With the device shut down the login cannot reach the server, which gives the separate
        // failure callback rather than a denial.
        Device.shutdown();
        helper().authenticate(1102L, "parent.jacaranda", "Jacaranda-2468", userFeed.getUuid());
        assertEquals("auth failed", hear(3));
    }

    /**
     * Subscribes on the library's Otto event bus and collects both ad event types in arrival
     * order, so a test can wait for a count.
     */
    public static class AdEvents {
        final List<Object> events = new ArrayList<>();

        @Subscribe public void ads(AdsLoadedEvent e) { events.add(e); }

        @Subscribe public void sponsored(SponsoredAdsLoadedEvent e) { events.add(e); }
    }

    @Test
    public void bannersFillTheCachePostTheirEventsAndAnImpressionIsLogged() {
        steps.registered(1101);
        AdEvents bus = new AdEvents();
        D6Util.getInstance().getEventBus().register(bus);
        // One general load and one for feed 1101, so the test waits for two events, one for each
        // load.
        helper().loadAds("mobile");
        helper().loadAds("grey_block", 1101L);
        assertTrue(Device.runUntil(() -> bus.events.size() == 2, 20000));

        AdConfigCache cache = AdConfigCache.getInstance();
        AdConfigCache.Banner banner = cache.getRandomBanner();
        // The general banner is picked at random from 301 and 302, while the sponsored pick always
        // yields 303 because it is the only one.
        assertTrue(Arrays.asList(301, 302).contains(banner.getBannerId()));
        assertEquals(303, (int) cache.getRandomSponsoredBanner().getBannerId());
        assertEquals("http://fp.schoolapp.example/banners/log.php", cache.getLogUrl());

        // Logging one impression must lead to an "impressions=1" line under the AdImLog tag.
        AdImpressionLogger.getInstance(Device.app()).logImpression(new BannerImpression(banner, "m"));
        assertTrue(Device.runUntil(() -> ShadowLog.getLogsForTag("AdImLog").stream()
                .anyMatch(l -> l.msg.equals("impressions=1")), 20000));
    }

    @Test
    public void legacyInstallMovesTheOldSchoolsAndUserAndTheyAreActive() {
        // The 27 columns are named C0 to C26, and then the positions the rows fill are renamed, so
        // the table has the width and the column names of the old layout.
        String[] columns = new String[27];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = "C" + i;
        }
        columns[0] = "AUTH"; columns[2] = "COUNTRYID"; columns[6] = "IDENTIFIER"; columns[7] = "IMAGE"; columns[8] = "LANG";
        columns[23] = "TITLE"; columns[24] = "TOKEN"; columns[25] = "USERID"; columns[26] = "UUID";
        SQLiteDatabase old = Device.app().openOrCreateDatabase("d6school", 0, null);
        old.execSQL("CREATE TABLE School (" + String.join(",", columns) + ")");
        // Each row holds the auth flag, identifier, title, token and user id. The third row has
        // user id 0.
        Object[][] rows = {{0, 1101, "Whitestone Primary School", "feed-1101-b7d2", 5001}, {1, 1102, "Jacaranda High School", "feed-1102-4c9e", 5002},
                {0, 1201, "Table Bay College", "feed-1201-e51a", 0}};
        for (Object[] r : rows) {
            old.execSQL("INSERT INTO School (AUTH,COUNTRYID,IDENTIFIER,IMAGE,LANG,TITLE,TOKEN,USERID,UUID) VALUES (?,1,?,'',"
                    + "'en',?,?,?,?)", new Object[]{r[0], r[1], r[2], r[3], r[4], "uuid-" + r[1]});
        }
        // The old database is set to version 2 and closed before the migration opens it.
        old.setVersion(2);
        old.close();
        // The user's country, e-mail and name go into the old preferences file, and the migration
        // must carry them over.
        Device.app().getSharedPreferences("com.ds6.lib.pref", 0).edit().putLong("user.country", 1)
                .putString("user.email", "lerato@example.org").putString("user.name", "Lerato").commit();

        InstallationServiceHelper.getInstance(Device.app()).registerFeeds();
        // Exactly one service run is queued by the migration. Afterwards two user feeds are
        // active, and the feed with the auth flag is stored as secure and selected, with its user
        // id kept. The row with user id 0 leaves no stored feed.
        assertEquals(1, Device.runServices());
        List<UserFeed> active = AppSteps.activeUserFeeds();
        assertEquals(2, active.size());
        assertEquals(5002L, (long) dao().getUserFeedDao().load(1102L).getUserId());
        Feed jacaranda = dao().getFeedDao().load(1102L);
        assertTrue(jacaranda.getSecure() && jacaranda.getSelected());
        assertNull(dao().getFeedDao().load(1201L));
        assertEquals("lerato@example.org", SharedPreferencesManager.getInstance(Device.app()).getUserEmail());
    }
}
