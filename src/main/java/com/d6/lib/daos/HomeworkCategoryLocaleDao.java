/*
 * Maps HomeworkCategoryLocale rows, each a title tied to a category id and a lang value, to the
 * HOMEWORK_CATEGORY_LOCALE table. createTable also adds a unique index on the category id and lang
 * pair. bindValues and the two readEntity methods move the four columns between entity and SQLite
 * strictly by position. _queryHomeworkCategory_HomeworkCategoryLocaleList lists the rows for one
 * category id through a query built once and then reused. This DAO keeps no DaoSession and does
 * not override attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.HomeworkCategoryLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "HOMEWORK_CATEGORY_LOCALE".
*/
public class HomeworkCategoryLocaleDao extends AbstractDao<HomeworkCategoryLocale, Long> {

    public static final String TABLENAME = "HOMEWORK_CATEGORY_LOCALE";

    /**
     * Properties of entity HomeworkCategoryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 fix each column's position. bindValues uses ordinal + 1 as the bind
         * index, and readEntity reads at offset + ordinal, so adding or reordering a column means
         * changing Properties, createTable, bindValues and both readEntity methods together.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property HomeworkCategoryId = new Property(1, Long.class, "homeworkCategoryId", false, "HOMEWORK_CATEGORY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Created lazily by the list query method at the end of this class and shared by all later
     * calls; it is assigned while holding this DAO's monitor.
     */
    private Query<HomeworkCategoryLocale> homeworkCategory_HomeworkCategoryLocaleListQuery;

    public HomeworkCategoryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LANG is stored as INTEGER and TITLE as TEXT. No foreign key ties HOMEWORK_CATEGORY_ID to
        // HOMEWORK_CATEGORY, so the link rests only on the values written.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_CATEGORY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'HOMEWORK_CATEGORY_ID' INTEGER," + // 1: homeworkCategoryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_HOMEWORK_CATEGORY_LOCALE_HOMEWORK_CATEGORY_ID_LANG ON HOMEWORK_CATEGORY_LOCALE" +
                " (HOMEWORK_CATEGORY_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_CATEGORY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkCategoryLocale entity) {
        // Clearing first matters because the statement is reused. A null field skips its bind and
        // must end up as SQL NULL, not the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long homeworkCategoryId = entity.getHomeworkCategoryId();
        if (homeworkCategoryId != null) {
            stmt.bindLong(2, homeworkCategoryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer lang widens to a long for bindLong; both readEntity methods narrow it
            // back with getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkCategoryLocale readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + 0 to offset + 3 in the constructor's argument order. The
        // offset lets the same code read this table's columns when they start later in a wider
        // row.
        HomeworkCategoryLocale entity = new HomeworkCategoryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // homeworkCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkCategoryLocale entity, int offset) {
        // Fills an existing instance in place, using the same column order as the constructor path
        // above.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkCategoryLocale entity, long rowId) {
        // The IDENTIFIER column aliases SQLite's rowid, so the inserted rowid becomes the entity's
        // key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkCategoryLocale entity) {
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
    
    /** Internal query to resolve the "homeworkCategoryLocaleList" to-many relationship of HomeworkCategory. */
    public List<HomeworkCategoryLocale> _queryHomeworkCategory_HomeworkCategoryLocaleList(Long homeworkCategoryId) {
        // The lock covers only building the shared query, so concurrent first calls still create
        // it just once.
        synchronized (this) {
            if (homeworkCategory_HomeworkCategoryLocaleListQuery == null) {
                QueryBuilder<HomeworkCategoryLocale> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder as parameter 0; the actual category id is supplied
                // on each call below.
                queryBuilder.where(Properties.HomeworkCategoryId.eq(null));
                homeworkCategory_HomeworkCategoryLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query instance for the calling thread, so setting its
        // parameter does not disturb other threads using the shared query.
        Query<HomeworkCategoryLocale> query = homeworkCategory_HomeworkCategoryLocaleListQuery.forCurrentThread();
        query.setParameter(0, homeworkCategoryId);
        return query.list();
    }

}
