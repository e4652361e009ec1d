/*
 * Persists Strings rows in the STRINGS table, each holding KEY, VALUE and LANGUAGE text plus a
 * FEED_ID number, through greenDAO's AbstractDao. bindValues writes fields into statements,
 * readEntity and readKey rebuild objects from cursor rows, and updateKeyAfterInsert stores the
 * assigned row id. No index or uniqueness is declared, so the same key and language may appear in
 * several rows. Nothing is cached and no session is kept.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Strings;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "STRINGS".
*/
public class StringsDao extends AbstractDao<Strings, Long> {

    public static final String TABLENAME = "STRINGS";

    /**
     * Properties of entity Strings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 match the cursor columns in readEntity; bindValues binds each at ordinal
         * plus one because statement parameters start at 1.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property FeedId = new Property(4, Long.class, "feedId", false, "FEED_ID");
    };

    public StringsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null
        // identifier gets a fresh value, for example 1 in an empty table.
        db.execSQL("CREATE TABLE " + constraint + "'STRINGS' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'KEY' TEXT," + // 1: key
                "'VALUE' TEXT," + // 2: value
                "'LANGUAGE' TEXT," + // 3: language
                "'FEED_ID' INTEGER);"); // 4: feedId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STRINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Strings entity) {
        // Clearing the reused statement lets a null field below stay NULL instead of carrying the
        // previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String key = entity.getKey();
        if (key != null) {
            // An empty string is bound as it is; only null leaves the column NULL, and readEntity
            // maps NULL back to null, so the two stay distinct.
            stmt.bindString(2, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(4, language);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(5, feedId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Strings readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 4, which must match both createTable and Properties.
        Strings entity = new Strings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // language
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // feedId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Strings entity, int offset) {
        // Every field is overwritten, including with null where the column is NULL, so refreshing
        // an entity drops any value the row lacks.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFeedId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Strings entity, long rowId) {
        // Stores the rowid SQLite returned, so a Strings inserted with a null identifier carries
        // its key afterwards.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Strings entity) {
        // A null entity gives a null key instead of throwing.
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

}
