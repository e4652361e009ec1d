/*
 * Persists Tab rows in the TAB table, each holding a fragment name, an unread count and a feed id,
 * through greenDAO's AbstractDao hooks. bindValues writes an entity into an insert or update
 * statement, readEntity and readKey rebuild objects from cursor rows, and updateKeyAfterInsert
 * stores the row id SQLite assigned. The column order must be kept the same in Properties,
 * createTable, bindValues and readEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Tab;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TAB".
*/
public class TabDao extends AbstractDao<Tab, Long> {

    public static final String TABLENAME = "TAB";

    /**
     * Properties of entity Tab.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor columns read in readEntity; bindValues uses ordinal plus
         * one, since statement parameters start at 1.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FragmentName = new Property(1, String.class, "fragmentName", false, "FRAGMENT_NAME");
        public final static Property UnreadCount = new Property(2, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property FeedId = new Property(3, Long.class, "feedId", false, "FEED_ID");
    };

    public TabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER INTEGER PRIMARY KEY aliases the rowid, so a Tab inserted with a null
        // identifier gets a fresh key, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'TAB' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'FRAGMENT_NAME' TEXT," + // 1: fragmentName
                "'UNREAD_COUNT' INTEGER," + // 2: unreadCount
                "'FEED_ID' INTEGER);"); // 3: feedId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tab entity) {
        // Clearing the reused statement makes a null field below bind as NULL rather than the last
        // entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String fragmentName = entity.getFragmentName();
        if (fragmentName != null) {
            stmt.bindString(2, fragmentName);
        }
 
        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            // unreadCount is widened to long for binding; a null count leaves the column NULL
            // rather than storing 0.
            stmt.bindLong(3, unreadCount);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(4, feedId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tab readEntity(Cursor cursor, int offset) {
        // A NULL UNREAD_COUNT comes back as null, not 0, because isNull is checked before getInt.
        Tab entity = new Tab( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fragmentName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // unreadCount
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // feedId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tab entity, int offset) {
        // Every field is replaced from the row, nulls included, so the entity ends up matching the
        // row exactly.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFragmentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnreadCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFeedId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tab entity, long rowId) {
        // Writes back the rowid SQLite assigned, for example 1 for the first row inserted into an
        // empty table.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Tab entity) {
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
        return true;
    }

}
