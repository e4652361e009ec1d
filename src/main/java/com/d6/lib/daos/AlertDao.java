/*
 * Maps Alert objects to the ALERT table through greenDAO's AbstractDao. Static methods create and
 * drop the table, bindValues writes an entity into a prepared statement, and the readEntity
 * methods rebuild one from a cursor row. Column order, 0 for IDENTIFIER and 1 for DATE, is shared
 * by the Properties ordinals, the bind indices (ordinal plus one) and the cursor offsets, so these
 * must change together.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Alert;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "ALERT".
*/
public class AlertDao extends AbstractDao<Alert, Long> {

    public static final String TABLENAME = "ALERT";

    /**
     * Properties of entity Alert.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
    };

    /**
     * Null when the one-argument constructor is used; in that case attachEntity hands the entity a
     * null session.
     */
    private DaoSession daoSession;


    public AlertDao(DaoConfig config) {
        super(config);
    }
    
    public AlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER as INTEGER PRIMARY KEY is SQLite's row id, so a row inserted with no
        // identifier gets one assigned. DATE holds epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'ALERT' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'DATE' INTEGER);"); // 1: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALERT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Alert entity) {
        // Clearing first makes a null field go in as NULL instead of the value from the
        // statement's previous use.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as Date.getTime() milliseconds. Reading wraps the same long in a new Date, so
            // the value round-trips exactly.
            stmt.bindLong(2, date.getTime());
        }
    }

    @Override
    protected void attachEntity(Alert entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Alert readEntity(Cursor cursor, int offset) {
        Alert entity = new Alert( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Alert entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Alert entity, long rowId) {
        // Writes the row id that SQLite returned back into the entity: an Alert inserted with a
        // null identifier that lands as row 7 gets identifier 7.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Alert entity) {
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
