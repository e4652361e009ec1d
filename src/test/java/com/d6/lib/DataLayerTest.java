package com.d6.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.d6.lib.daos.DaoMaster;
import com.d6.lib.models.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void appStartOpensTheDatabaseAndKeepsSettingsRows() {
        D6CommunicatorApplication app = (D6CommunicatorApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("d6communicator-liv").exists());

        SQLiteDatabase db = app.getDaoSession().getDatabase();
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
        app.getDaoSession().clear();

        app.loadGlobalSettings();
        assertEquals("Whitestone", app.getApplicationSettings().getAppName());
        app.loadClientSettings(1101);
        assertEquals("Whitestone Primary", app.getApplicationSettings().getAppName());
        assertTrue(app.isSingleSchool());
        assertNotNull(app.getDaoSession().getSettingsDao().load(0L));
    }
}
