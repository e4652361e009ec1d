/*
 * Maps FeedItem objects to the eight-column FEED_ITEM table through greenDAO's AbstractDao.
 * createTable and dropTable handle the schema, and bindValues writes an entity into a statement.
 * readKey and both readEntity forms rebuild entities from a cursor, and all of them follow the
 * column order fixed by the Properties ordinals. The three Boolean fields read, hasGrades and
 * hasChannels are stored as INTEGER 1 or 0, and NULL when unset. Inserted entities get their
 * generated row id written back, and attached entities receive this DAO's session.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.FeedItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FEED_ITEM".
*/
public class FeedItemDao extends AbstractDao<FeedItem, Long> {

    public static final String TABLENAME = "FEED_ITEM";

    /**
     * Properties of entity FeedItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal order must match createTable, the bindValues parameters (ordinal+1) and the
         * cursor offsets (offset+ordinal).
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property UserFeedId = new Property(1, Long.class, "userFeedId", false, "USER_FEED_ID");
        public final static Property ItemType = new Property(2, Integer.class, "itemType", false, "ITEM_TYPE");
        public final static Property Date = new Property(3, Long.class, "date", false, "DATE");
        public final static Property Serial = new Property(4, Long.class, "serial", false, "SERIAL");
        public final static Property Read = new Property(5, Boolean.class, "read", false, "READ");
        public final static Property HasGrades = new Property(6, Boolean.class, "hasGrades", false, "HAS_GRADES");
        public final static Property HasChannels = new Property(7, Boolean.class, "hasChannels", false, "HAS_CHANNELS");
    };

    /**
     * Handed to each FeedItem this DAO attaches, in attachEntity.
     */
    private DaoSession daoSession;

    public FeedItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index is created for this table. IDENTIFIER as INTEGER PRIMARY KEY takes SQLite's row
        // id when it is inserted as NULL, and the Boolean fields are declared INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_ITEM' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'USER_FEED_ID' INTEGER," + // 1: userFeedId
                "'ITEM_TYPE' INTEGER," + // 2: itemType
                "'DATE' INTEGER," + // 3: date
                "'SERIAL' INTEGER," + // 4: serial
                "'READ' INTEGER," + // 5: read
                "'HAS_GRADES' INTEGER," + // 6: hasGrades
                "'HAS_CHANNELS' INTEGER);"); // 7: hasChannels
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedItem entity) {
        // Clearing first leaves null fields unbound, so they are stored as NULL instead of a value
        // from an earlier bind.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        // A null identifier stays unbound, so SQLite picks the key and updateKeyAfterInsert copies
        // it back.
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long userFeedId = entity.getUserFeedId();
        if (userFeedId != null) {
            stmt.bindLong(2, userFeedId);
        }
 
        Integer itemType = entity.getItemType();
        if (itemType != null) {
            // ITEM_TYPE is an Integer, widened to long for binding and read back with getInt.
            stmt.bindLong(3, itemType);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }
 
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(5, serial);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // true is written as 1 and false as 0, while null is left unbound and becomes NULL.
            stmt.bindLong(6, read ? 1L: 0L);
        }
 
        Boolean hasGrades = entity.getHasGrades();
        if (hasGrades != null) {
            stmt.bindLong(7, hasGrades ? 1L: 0L);
        }
 
        Boolean hasChannels = entity.getHasChannels();
        if (hasChannels != null) {
            // HAS_CHANNELS, ordinal 7, binds to the last parameter, 8.
            stmt.bindLong(8, hasChannels ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(FeedItem entity) {
        super.attachEntity(entity);
        // Lets the attached entity reach the session it belongs to.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads IDENTIFIER at the entity's starting offset; NULL gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedItem readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, and booleans are read as getShort != 0. For
        // example, READ=1, HAS_GRADES=0 and HAS_CHANNELS NULL give read true, hasGrades false and
        // hasChannels null.
        FeedItem entity = new FeedItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userFeedId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // itemType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // serial
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // read
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // hasGrades
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // hasChannels
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedItem entity, int offset) {
        // Uses the same mapping but refreshes an existing FeedItem in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserFeedId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setItemType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSerial(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHasGrades(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setHasChannels(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedItem entity, long rowId) {
        // For example, an insert that leaves identifier null and gets row id 20 sets identifier to
        // 20 and returns 20 as the key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true makes the base class copy the new row id back through
        // updateKeyAfterInsert after an insert.
        return true;
    }

}
