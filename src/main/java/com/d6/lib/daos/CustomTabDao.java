/*
 * Maps CustomTab objects to rows of the CUSTOM_TAB table for greenDAO's AbstractDao, which calls
 * these overrides to bind values on write and to build or refresh objects from cursors. The five
 * columns, identifier, key, url, feedId and params, keep one order across the Properties ordinals,
 * the create statement, the bind indices and the cursor offsets, so all of them must change
 * together. No session is kept here: the DaoSession goes only to the base constructor, and
 * attachEntity is not overridden.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.CustomTab;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CUSTOM_TAB".
*/
public class CustomTabDao extends AbstractDao<CustomTab, Long> {

    public static final String TABLENAME = "CUSTOM_TAB";

    /**
     * Properties of entity CustomTab.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are also the cursor offsets. Identifier is the only property flagged as
         * the primary key, and it matches the Long key type.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        /**
         * FEED_ID is stored as a plain INTEGER with no foreign-key clause, so the database does
         * not check that it matches any row elsewhere.
         */
        public final static Property FeedId = new Property(3, Long.class, "feedId", false, "FEED_ID");
        public final static Property Params = new Property(4, String.class, "params", false, "PARAMS");
    };

    public CustomTabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so an existing CUSTOM_TAB table is kept; false makes the
        // statement fail on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOM_TAB' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'KEY' TEXT," + // 1: key
                "'URL' TEXT," + // 2: url
                "'FEED_ID' INTEGER," + // 3: feedId
                "'PARAMS' TEXT);"); // 4: params
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOM_TAB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CustomTab entity) {
        // The statement is reused across entities, so each null field below would otherwise keep
        // the previous entity's bound value instead of going in as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind indices are ordinal plus one: key at 1 binds at 2, params at 4 binds at 5. A
            // null identifier is left as NULL, so SQLite assigns the row a new rowid.
            stmt.bindLong(1, identifier);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(4, feedId);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(5, params);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the first CUSTOM_TAB column, 0 in a plain query and higher when
        // the columns follow another table's in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomTab readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Each column is null-checked, so an SQL NULL in
        // FEED_ID gives a null feedId rather than 0.
        CustomTab entity = new CustomTab( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // feedId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // params
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomTab entity, int offset) {
        // Used on refresh: all five fields, key included, are overwritten from the row, and local
        // unsaved edits are lost.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeedId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setParams(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CustomTab entity, long rowId) {
        // A rowid that SQLite assigned on insert, such as 9, is stored back as the entity's
        // identifier and returned as its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomTab entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class update and refresh existing CustomTab rows.
        return true;
    }

}
