/*
 * greenDAO DAO that stores CalendarLocale entities in CALENDAR_LOCALE, each row holding a title,
 * details, location and URL for a calendar id and a language. Columns share their positions across
 * Properties, the CREATE TABLE statement, bindValues and both readEntity methods, and nulls are
 * left unbound, stored as NULL and read back as null. A unique index on CALENDAR_ID and LANG
 * allows one row per pair. _queryCalendar_CalendarLocaleList fetches all rows of one calendar id
 * through a query built once and shared.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.CalendarLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CALENDAR_LOCALE".
*/
public class CalendarLocaleDao extends AbstractDao<CalendarLocale, Long> {

    public static final String TABLENAME = "CALENDAR_LOCALE";

    /**
     * Properties of entity CalendarLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Holds a Calendar identifier; the to-many query at the end of this class filters on it.
         */
        public final static Property CalendarId = new Property(1, Long.class, "calendarId", false, "CALENDAR_ID");
        /**
         * Integer language value; together with CalendarId it must be unique because of the index
         * created in createTable.
         */
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(4, String.class, "details", false, "DETAILS");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
    };

    /**
     * Built on the first call to _queryCalendar_CalendarLocaleList and reused after; null until
     * then.
     */
    private Query<CalendarLocale> calendar_CalendarLocaleListQuery;

    public CalendarLocaleDao(DaoConfig config, DaoSession daoSession) {
        // Unlike CalendarDao, this DAO keeps no session and does not override attachEntity.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index takes the same IF NOT EXISTS choice as the table; because it is unique,
        // inserting a second row with, say, CALENDAR_ID 7 and LANG 1 fails with a constraint
        // error, while rows with a null CALENDAR_ID or LANG escape it, since SQLite treats NULLs
        // as distinct.
        db.execSQL("CREATE TABLE " + constraint + "'CALENDAR_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'CALENDAR_ID' INTEGER," + // 1: calendarId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAILS' TEXT," + // 4: details
                "'LOCATION' TEXT," + // 5: location
                "'URL' TEXT);"); // 6: url
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CALENDAR_LOCALE_CALENDAR_ID_LANG ON CALENDAR_LOCALE" +
                " (CALENDAR_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CALENDAR_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CalendarLocale entity) {
        // Clearing first makes each null field below bind as NULL rather than a value from the
        // previous entity.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long calendarId = entity.getCalendarId();
        if (calendarId != null) {
            stmt.bindLong(2, calendarId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // lang is an Integer widened to long for binding and read back with getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(5, details);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor; a NULL identifier gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CalendarLocale readEntity(Cursor cursor, int offset) {
        // Argument order follows the column ordinals 0 to 6.
        CalendarLocale entity = new CalendarLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // calendarId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // details
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // location
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CalendarLocale entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCalendarId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetails(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CalendarLocale entity, long rowId) {
        // IDENTIFIER is SQLite's rowid, so the insert's rowId becomes the entity's key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CalendarLocale entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "calendarLocaleList" to-many relationship of Calendar. */
    public List<CalendarLocale> _queryCalendar_CalendarLocaleList(Long calendarId) {
        // The lock covers only building the shared query, so two threads making the first call
        // together build it once.
        synchronized (this) {
            if (calendar_CalendarLocaleListQuery == null) {
                QueryBuilder<CalendarLocale> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, filled with the calendar id
                // on each call.
                queryBuilder.where(Properties.CalendarId.eq(null));
                calendar_CalendarLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own Query instance, so setting the parameter here
        // cannot change another thread's query.
        Query<CalendarLocale> query = calendar_CalendarLocaleListQuery.forCurrentThread();
        // For example, calendarId 7 returns every row whose CALENDAR_ID is 7; the query sets no
        // ordering, so row order is not fixed.
        query.setParameter(0, calendarId);
        return query.list();
    }

}
