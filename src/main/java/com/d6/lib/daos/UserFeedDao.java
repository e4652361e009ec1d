/*
 * Maps UserFeed entities to the USER_FEED SQLite table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into a prepared statement, and the two readEntity
 * methods build or refill an entity from a cursor row that starts at a given column offset. Column
 * order must agree everywhere: Properties ordinals 0..5, the CREATE TABLE column list, bind
 * indexes 1..6 and cursor offsets +0..+5. Because IDENTIFIER is the INTEGER PRIMARY KEY, the row
 * id from an insert is written back into the entity, and each attached entity receives this DAO's
 * DaoSession.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.UserFeed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_FEED".
*/
public class UserFeedDao extends AbstractDao<UserFeed, Long> {

    /**
     * The SQL below spells 'USER_FEED' literally instead of using this constant, so a rename must
     * change both.
     */
    public static final String TABLENAME = "USER_FEED";

    /**
     * Properties of entity UserFeed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as cursor offset and as bind index minus
         * one; true marks Identifier as the primary key.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property Serial = new Property(3, Long.class, "serial", false, "SERIAL");
        public final static Property Active = new Property(4, Boolean.class, "active", false, "ACTIVE");
        public final static Property Synced = new Property(5, Boolean.class, "synced", false, "SYNCED");
    };

    /**
     * Kept so attachEntity can hand the session to each loaded entity for resolving its relations.
     */
    private DaoSession daoSession;

    public UserFeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'USER_FEED' (",
        // otherwise "CREATE TABLE 'USER_FEED' (".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0/1, and INTEGER PRIMARY KEY makes IDENTIFIER the SQLite
        // rowid, so a NULL identifier gets a new id on insert.
        db.execSQL("CREATE TABLE " + constraint + "'USER_FEED' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'UUID' TEXT," + // 1: uuid
                "'USER_ID' INTEGER," + // 2: userId
                "'SERIAL' INTEGER," + // 3: serial
                "'ACTIVE' INTEGER," + // 4: active
                "'SYNCED' INTEGER);"); // 5: synced
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_FEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserFeed entity) {
        // Resets every parameter to NULL first, so a null field skipped below is written as NULL
        // instead of keeping a value bound for an earlier entity on this reused statement.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(4, serial);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(5, active ? 1L: 0L);
        }
 
        Boolean synced = entity.getSynced();
        if (synced != null) {
            stmt.bindLong(6, synced ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(UserFeed entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity can lazily resolve its relations through this
        // session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the identifier column is NULL, since getLong would return 0 for it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserFeed readEntity(Cursor cursor, int offset) {
        // The offset lets this read a row where UserFeed columns do not start at 0; with offset 3,
        // identifier comes from column 3 and synced from column 8.
        UserFeed entity = new UserFeed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serial
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // active
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // synced
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserFeed entity, int offset) {
        // Same column mapping as the constructor form, but refills an existing entity in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSerial(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setActive(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSynced(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserFeed entity, long rowId) {
        // rowId equals IDENTIFIER because the primary key aliases the rowid, so the entity now
        // carries its stored key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserFeed entity) {
        // A null entity yields null, and so does an entity whose identifier has not been assigned
        // yet.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true permits update calls on this DAO.
        return true;
    }

}
