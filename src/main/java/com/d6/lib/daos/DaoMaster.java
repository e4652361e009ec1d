/*
 * Ties the DAO classes to schema version 47 and creates, drops, and registers their tables through
 * three parallel lists. The constructor registers each DAO class, and newSession hands the
 * resulting config map to a DaoSession, so every session uses the same table setup. OpenHelper
 * plugs into Android's SQLiteOpenHelper so a new database gets every table on first open.
 * DevOpenHelper handles upgrades: a database at version 46 is altered in place, while any other
 * older version is dropped and rebuilt, which discards its rows. A new schema version therefore
 * needs a matching migration case, or that upgrade falls back to drop and rebuild.
 */
package com.d6.lib.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 47): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file to decide
     * whether to call onCreate or onUpgrade.
     */
    public static final int SCHEMA_VERSION = 47;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Called with false from onCreate and with true where existing tables must be tolerated;
        // each DAO also creates its indexes under the same flag.
        ChannelDao.createTable(db, ifNotExists);
        GradeDao.createTable(db, ifNotExists);
        FeedChannelDao.createTable(db, ifNotExists);
        FeedGradesDao.createTable(db, ifNotExists);
        FeedDao.createTable(db, ifNotExists);
        UserFeedDao.createTable(db, ifNotExists);
        FeedItemDao.createTable(db, ifNotExists);
        RegionDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        ChannelLocaleDao.createTable(db, ifNotExists);
        GradeLocaleDao.createTable(db, ifNotExists);
        NewsLocaleDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        CalendarLocaleDao.createTable(db, ifNotExists);
        CalendarDao.createTable(db, ifNotExists);
        AlertLocaleDao.createTable(db, ifNotExists);
        AlertDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        ResourceCategoryDao.createTable(db, ifNotExists);
        ResourceCategoryLocaleDao.createTable(db, ifNotExists);
        GalleryLocaleDao.createTable(db, ifNotExists);
        GalleryDao.createTable(db, ifNotExists);
        GalleryCategoryLocaleDao.createTable(db, ifNotExists);
        GalleryCategoryDao.createTable(db, ifNotExists);
        HomeworkCategoryLocaleDao.createTable(db, ifNotExists);
        HomeworkLocaleDao.createTable(db, ifNotExists);
        HomeworkDao.createTable(db, ifNotExists);
        HomeworkCategoryDao.createTable(db, ifNotExists);
        ResourceLocaleDao.createTable(db, ifNotExists);
        ResourceDao.createTable(db, ifNotExists);
        ChildDao.createTable(db, ifNotExists);
        SettingsDao.createTable(db, ifNotExists);
        TabDao.createTable(db, ifNotExists);
        LangDao.createTable(db, ifNotExists);
        StringsDao.createTable(db, ifNotExists);
        CustomTabDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, tables that are already gone are skipped instead of aborting the
        // drop partway through.
        ChannelDao.dropTable(db, ifExists);
        GradeDao.dropTable(db, ifExists);
        FeedChannelDao.dropTable(db, ifExists);
        FeedGradesDao.dropTable(db, ifExists);
        FeedDao.dropTable(db, ifExists);
        UserFeedDao.dropTable(db, ifExists);
        FeedItemDao.dropTable(db, ifExists);
        RegionDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        ChannelLocaleDao.dropTable(db, ifExists);
        GradeLocaleDao.dropTable(db, ifExists);
        NewsLocaleDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        CalendarLocaleDao.dropTable(db, ifExists);
        CalendarDao.dropTable(db, ifExists);
        AlertLocaleDao.dropTable(db, ifExists);
        AlertDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        ResourceCategoryDao.dropTable(db, ifExists);
        ResourceCategoryLocaleDao.dropTable(db, ifExists);
        GalleryLocaleDao.dropTable(db, ifExists);
        GalleryDao.dropTable(db, ifExists);
        GalleryCategoryLocaleDao.dropTable(db, ifExists);
        GalleryCategoryDao.dropTable(db, ifExists);
        HomeworkCategoryLocaleDao.dropTable(db, ifExists);
        HomeworkLocaleDao.dropTable(db, ifExists);
        HomeworkDao.dropTable(db, ifExists);
        HomeworkCategoryDao.dropTable(db, ifExists);
        ResourceLocaleDao.dropTable(db, ifExists);
        ResourceDao.dropTable(db, ifExists);
        ChildDao.dropTable(db, ifExists);
        SettingsDao.dropTable(db, ifExists);
        TabDao.dropTable(db, ifExists);
        LangDao.dropTable(db, ifExists);
        StringsDao.dropTable(db, ifExists);
        CustomTabDao.dropTable(db, ifExists);
    }
    
    /**
     * Each registerDaoClass call records a DaoConfig for that DAO in daoConfigMap; a DAO not
     * listed here gets no config, so sessions never create it.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChannelDao.class);
        registerDaoClass(GradeDao.class);
        registerDaoClass(FeedChannelDao.class);
        registerDaoClass(FeedGradesDao.class);
        registerDaoClass(FeedDao.class);
        registerDaoClass(UserFeedDao.class);
        registerDaoClass(FeedItemDao.class);
        registerDaoClass(RegionDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(ChannelLocaleDao.class);
        registerDaoClass(GradeLocaleDao.class);
        registerDaoClass(NewsLocaleDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(CalendarLocaleDao.class);
        registerDaoClass(CalendarDao.class);
        registerDaoClass(AlertLocaleDao.class);
        registerDaoClass(AlertDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(ResourceCategoryDao.class);
        registerDaoClass(ResourceCategoryLocaleDao.class);
        registerDaoClass(GalleryLocaleDao.class);
        registerDaoClass(GalleryDao.class);
        registerDaoClass(GalleryCategoryLocaleDao.class);
        registerDaoClass(GalleryCategoryDao.class);
        registerDaoClass(HomeworkCategoryLocaleDao.class);
        registerDaoClass(HomeworkLocaleDao.class);
        registerDaoClass(HomeworkDao.class);
        registerDaoClass(HomeworkCategoryDao.class);
        registerDaoClass(ResourceLocaleDao.class);
        registerDaoClass(ResourceDao.class);
        registerDaoClass(ChildDao.class);
        registerDaoClass(SettingsDao.class);
        registerDaoClass(TabDao.class);
        registerDaoClass(LangDao.class);
        registerDaoClass(StringsDao.class);
        registerDaoClass(CustomTabDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so repeated loads of one key within a
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets callers choose the identity scope, for example no caching, while still sharing the
        // same config map.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)}.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION makes Android run onCreate for a new file and onUpgrade when
            // the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because a newly created database has no tables yet; a clash here would
            // mean the schema definition is inconsistent.
            createAllTables(db, false);
        }
    }
    
    /** Migrates the schema in place on upgrade from version 46; older versions drop and recreate all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
                // Only version 46 is migrated in place; for example, a database at version 45
                // takes the default branch, losing all stored rows, and is rebuilt at version 47.
                switch (oldVersion)
                {
                    // The break keeps control out of the default branch, which would otherwise
                    // drop the tables that were just migrated.
                    case 46: migrateFrom46To47(db); break;
                    default: dropAllTables(db, true); onCreate(db);
                }
        }

        private void migrateFrom46To47(SQLiteDatabase db) {
            // Existing settings rows receive 0 for both new columns through the DEFAULT clause, so
            // no separate backfill step is needed.
            db.execSQL("ALTER TABLE SETTINGS ADD COLUMN 'THIRD_PARTY_ENABLED' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE SETTINGS ADD COLUMN 'COUPONS_ENABLED' INTEGER DEFAULT(0)");

            // Existing custom tab rows receive an empty string for PARAMS through the default.
            db.execSQL("ALTER TABLE CUSTOM_TAB  ADD COLUMN 'PARAMS' STRING DEFAULT('')");
        }
    }
}
