/*
 * Maps HomeworkLocale rows, each a title and details for one homework id and lang value, to the
 * HOMEWORK_LOCALE table. createTable adds a unique index on the homework id and lang pair
 * alongside the table. bindValues and both readEntity methods move the five columns by position,
 * keyed to the Properties ordinals. _queryHomework_HomeworkLocaleList returns all rows for one
 * homework id through a lazily built query shared across calls, with a per-thread copy used for
 * each call. This DAO keeps no DaoSession and does not override attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.HomeworkLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "HOMEWORK_LOCALE".
*/
public class HomeworkLocaleDao extends AbstractDao<HomeworkLocale, Long> {

    public static final String TABLENAME = "HOMEWORK_LOCALE";

    /**
     * Properties of entity HomeworkLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 fix each column's position. A column's bind index is its ordinal + 1,
         * and its cursor index is offset + ordinal, so Details binds at 5 and is read at offset +
         * 4.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property HomeworkId = new Property(1, Long.class, "homeworkId", false, "HOMEWORK_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(4, String.class, "details", false, "DETAILS");
    };

    /**
     * Built the first time the list query method runs, then reused; it is assigned while holding
     * this DAO's monitor.
     */
    private Query<HomeworkLocale> homework_HomeworkLocaleListQuery;

    public HomeworkLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // HOMEWORK_ID is a plain INTEGER with no foreign key to HOMEWORK, so the link holds only
        // through the values written.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'HOMEWORK_ID' INTEGER," + // 1: homeworkId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAILS' TEXT);"); // 4: details
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_HOMEWORK_LOCALE_HOMEWORK_ID_LANG ON HOMEWORK_LOCALE" +
                " (HOMEWORK_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkLocale entity) {
        // The statement is reused between entities, so clearing keeps a skipped null field from
        // inheriting the last entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long homeworkId = entity.getHomeworkId();
        if (homeworkId != null) {
            stmt.bindLong(2, homeworkId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // lang is an Integer widened to long for binding; readEntity narrows it back with
            // getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            // Index 5 matches DETAILS as the fifth column in createTable.
            stmt.bindString(5, details);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkLocale readEntity(Cursor cursor, int offset) {
        // Reads offset + 0 to offset + 4 in constructor order. Each NULL column becomes a null
        // field, never a default such as 0 or an empty string.
        HomeworkLocale entity = new HomeworkLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // homeworkId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // details
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkLocale entity, int offset) {
        // Overwrites every field of an existing instance, using the same column order as the
        // constructor path above.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetails(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkLocale entity, long rowId) {
        // The IDENTIFIER column is SQLite's rowid alias, so the new rowid becomes the entity's
        // key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkLocale entity) {
        // A null entity gives a null key instead of an exception.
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
    
    /** Internal query to resolve the "homeworkLocaleList" to-many relationship of Homework. */
    public List<HomeworkLocale> _queryHomework_HomeworkLocaleList(Long homeworkId) {
        // The lock only guards the first build of the shared query, so concurrent first callers
        // still build it once.
        synchronized (this) {
            if (homework_HomeworkLocaleListQuery == null) {
                QueryBuilder<HomeworkLocale> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder; the homework id is set per call.
                queryBuilder.where(Properties.HomeworkId.eq(null));
                homework_HomeworkLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own Query instance from forCurrentThread, so the setParameter call
        // below does not race with other threads.
        Query<HomeworkLocale> query = homework_HomeworkLocaleListQuery.forCurrentThread();
        query.setParameter(0, homeworkId);
        // Runs the query and returns the matching rows as a list; a homework id with no rows gives
        // an empty list.
        return query.list();
    }

}
