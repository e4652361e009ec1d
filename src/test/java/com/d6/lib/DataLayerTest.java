/*
 * Robolectric tests of the database layer: the schema the app opens at start, global and per-feed
 * settings rows, upgrades from older schema versions, processors storing items that carry no
 * language texts, and a full content sync. Each test boots a Device and shuts it down after. The
 * last test syncs through AppSteps, checks stored row counts and DataCache views, applies a grade
 * filter, and then syncs the same answer again to show rows are replaced rather than added.
 */
package com.d6.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.d6.lib.daos.DaoMaster;
import com.d6.lib.models.Settings;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Homework;
import com.d6.lib.models.UserFeed;
import com.d6.lib.processors.HomeworkProcessor;
import com.d6.lib.processors.NewsProcessor;
import com.d6.lib.processors.ResourceProcessor;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.Lang;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @After
    public void stop() {
        Device.shutdown();
    }

    @Test
    public void appStartOpensTheDatabaseAndKeepsSettingsRows() {
        D6CommunicatorApplication app = (D6CommunicatorApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("d6communicator-liv").exists());

        SQLiteDatabase db = app.getDaoSession().getDatabase();
        // Counts only the app's tables, leaving out SQLite's and Android's own bookkeeping tables.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')", null);
        c.moveToFirst();
        assertEquals(36, c.getInt(0));
        c.close();
        assertEquals(47, DaoMaster.SCHEMA_VERSION);

        Settings global = new Settings(0L);
        global.setAppName("Whitestone");
        global.setSerial(3L);
        app.getDaoSession().getSettingsDao().insertOrReplace(global);
        Settings feed = new Settings(1101L);
        feed.setAppName("Whitestone Primary");
        app.getDaoSession().getSettingsDao().insertOrReplace(feed);
        // Clearing the greenDAO session drops its cached entities, so the loads below read the
        // rows from the database.
        app.getDaoSession().clear();

        // Settings row 0 holds the global values; loadClientSettings then replaces them with the
        // feed's row.
        app.loadGlobalSettings();
        assertEquals("Whitestone", app.getApplicationSettings().getAppName());
        app.loadClientSettings(1101);
        assertEquals("Whitestone Primary", app.getApplicationSettings().getAppName());
        assertTrue(app.isSingleSchool());
        // Loading a feed's settings leaves the global row in place.
        assertNotNull(app.getDaoSession().getSettingsDao().load(0L));
    }

    @Test
    public void upgradeFromVersion46MigratesAndFromOlderVersionsRecreatesTheTables() throws Exception {
        D6CommunicatorApplication app = (D6CommunicatorApplication) RuntimeEnvironment.getApplication();
        // Version 46 must keep its data through a migration, while 45 takes the path that
        // recreates the tables.
        for (int version : new int[]{46, 45}) {
            // a database of that version: SETTINGS and CUSTOM_TAB without the columns version 47 adds
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("upgrade" + version), null);
            // false: the tables are created without IF NOT EXISTS on this new file.
            DaoMaster.createAllTables(old, false);
            // Each table is rebuilt from its own CREATE statement with the listed column text cut
            // out; for SETTINGS the text ",'THIRD_PARTY_ENABLED' INTEGER,'COUPONS_ENABLED'
            // INTEGER" is removed.
            for (String[] t : new String[][]{{"SETTINGS", ",'THIRD_PARTY_ENABLED' INTEGER,'COUPONS_ENABLED' INTEGER"}, {"CUSTOM_TAB", ",'PARAMS' TEXT"}}) {
                Cursor c = old.rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[]{t[0]});
                c.moveToFirst();
                String sql = c.getString(0);
                c.close();
                old.execSQL("DROP TABLE " + t[0]);
                // If the column text does not match the stored SQL exactly, replace changes
                // nothing and the table keeps the new columns.
                old.execSQL(sql.replace(t[1], ""));
            }
            old.execSQL("INSERT INTO SETTINGS (IDENTIFIER, APP_NAME) VALUES (0, 'Whitestone')");
            // The stored user version is what the open helper compares with SCHEMA_VERSION to
            // decide whether to upgrade.
            old.setVersion(version);
            old.close();

            // Opening through the helper runs the upgrade from the stored version to 47.
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(app, "upgrade" + version, null).getWritableDatabase();
            DaoSession session = new DaoMaster(db).newSession();
            Settings settings = session.getSettingsDao().load(0L);
            if (version == 46) {
                assertEquals("Whitestone", settings.getAppName());
                // The column added by the migration reads back as false for the old row.
                assertFalse(settings.getThirdPartyEnabled());
            } else {
                // Recreating the tables drops the row inserted above.
                assertNull(settings);
            }
            assertEquals(0, session.getCustomTabDao().loadAll().size());
            db.close();
        }
    }

    /**
     * The JSON sent to each processor has no title or body texts; run() processes the queued
     * update at once.
     */
    @Test
    public void homeworkResourceAndNewsSentWithoutLanguagesShowEmptyTexts() throws Exception {
        DaoSession d = ((D6CommunicatorApplication) RuntimeEnvironment.getApplication()).getDaoSession();
        HomeworkProcessor homework = new HomeworkProcessor(RuntimeEnvironment.getApplication(), d);
        homework.enqueueUpdate(new JSONObject("{\"identifier\": 1101901, \"category\": 0, \"date\": \"2024-03-01\", \"feedId\": 1101}"));
        homework.run();
        ResourceProcessor resource = new ResourceProcessor(RuntimeEnvironment.getApplication(), d);
        resource.enqueueUpdate(new JSONObject("{\"identifier\": 1101902, \"category\": 0, \"date\": \"2024-03-01\", \"feedId\": 1101}"));
        resource.run();
        NewsProcessor news = new NewsProcessor(RuntimeEnvironment.getApplication(), d);
        news.enqueueUpdate(new JSONObject("{\"identifier\": 1101903, \"date\": \"2024-03-01\", \"feedId\": 1101}"));
        news.run();

        Homework stored = d.getHomeworkDao().load(1101901L);
        // Missing language texts come back as empty strings, not null.
        assertEquals("", stored.getDefaultTitle(Lang.EN));
        assertEquals("", stored.getDefaultBody(Lang.EN));
        assertEquals("", d.getResourceDao().load(1101902L).getDefaultBody(Lang.EN));
        assertEquals("", d.getNewsDao().load(1101903L).getDefaultTitle(Lang.EN));
    }

    private static long[] counts(DaoSession d) {
        // The order fixes the indices the next test reads, for example 0 for alerts and 16 for
        // custom tabs.
        return new long[]{d.getAlertDao().count(), d.getNewsDao().count(), d.getNewsLocaleDao().count(),
                d.getCalendarDao().count(), d.getContactDao().count(), d.getGalleryDao().count(),
                d.getGalleryCategoryDao().count(), d.getHomeworkDao().count(), d.getHomeworkCategoryDao().count(),
                d.getResourceDao().count(), d.getResourceCategoryDao().count(), d.getChannelDao().count(),
                d.getGradeDao().count(), d.getFeedItemDao().count(), d.getFeedGradesDao().count(),
                d.getFeedChannelDao().count(), d.getCustomTabDao().count()};
    }

    @Test
    public void contentAnswerIsStoredSplitFilteredAndSortedAndReplacedOnRepeat() {
        AppSteps steps = new AppSteps();
        steps.registered(1101);
        assertTrue(steps.sync());
        DaoSession d = AppSteps.dao();

        long[] first = counts(d);
        assertEquals(1, first[0]);   // alert
        assertEquals(2, first[1]);   // news (the third is deleted before a fresh app sees it)
        assertEquals(7, first[3]);   // events
        assertEquals(2, first[4]);   // contacts
        assertEquals(4, first[5]);   // pictures and the video
        assertEquals(2, first[7]);   // homework
        assertEquals(2, first[9]);   // resources
        assertEquals(3, first[11]);  // channels
        assertEquals(3, first[12]);  // grades
        assertEquals(1, first[16]);  // custom tab
        UserFeed userFeed = d.getUserFeedDao().load(1101L);
        // A successful sync leaves a positive serial on the user feed.
        assertTrue(userFeed.getSerial() > 0);

        DataCache cache = DataCache.getInstance(AppSteps.app());
        assertEquals(1, cache.getAllFeedItems().stream().filter(i -> i.getItemType() == 0).count());
        assertEquals(2, cache.getNewsFeedItems().size());
        assertEquals(2, cache.getContactFeedItems().size());
        assertEquals(2, cache.getResourceFeedItems().size());
        assertEquals(2, cache.getHomeworkFeedItems().size());
        int events = 0;
        // Events are summed over months 0 to 11.
        for (int m = 0; m < 12; m++) {
            events += cache.getCalendarFeedItems(m).size();
        }
        assertTrue(events >= 6);
        java.util.List<FeedItem> all = cache.getAllFeedItems();
        // All feed items must be sorted by serial, newest first.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getSerial() >= all.get(i).getSerial());
        }

        // grade filter: homework tied to grades goes when no grade is subscribed
        long withGrades = cache.getHomeworkFeedItems().stream()
                .filter(h -> d.getFeedItemDao().load(h.getIdentifier()).getHasGrades()).count();
        // With every grade unsubscribed, homework tied to grades should drop out of the filtered
        // cache.
        for (Grade g : d.getGradeDao().loadAll()) {
            g.setSubscribed(false);
            d.getGradeDao().update(g);
        }
        boolean[] ready = {false};
        // The filter reloads asynchronously; the flag array lets the callback signal completion to
        // the poll.
        cache.loadFilteredItem(items -> ready[0] = true);
        assertTrue(Device.runUntil(() -> ready[0], 10000));
        // For example, if one of the two homework items has grades, one remains.
        assertEquals(2 - withGrades, cache.getHomeworkFeedItems().size());

        // the same answer again replaces rows
        userFeed = d.getUserFeedDao().load(1101L);
        // Resetting the serial makes the next sync fetch the same content again.
        userFeed.setSerial(-1L);
        d.getUserFeedDao().update(userFeed);
        assertTrue(steps.sync());
        // Every count must match the first sync exactly, so the repeated answer replaced rows
        // instead of adding them.
        assertEquals(java.util.Arrays.toString(first), java.util.Arrays.toString(counts(d)));
    }
}
