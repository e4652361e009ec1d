/*
 * greenDAO DAO that stores Calendar entities in the CALENDAR table. Each column's position is
 * shared by Properties, the CREATE TABLE statement, bindValues and both readEntity methods, so a
 * column added or moved must change all of them together. Dates are stored as epoch milliseconds
 * and times as text; a null field is left unbound, stored as NULL and read back as null. The
 * DaoSession kept here is handed to each entity when greenDAO attaches it.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Calendar;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CALENDAR".
*/
public class CalendarDao extends AbstractDao<Calendar, Long> {

    public static final String TABLENAME = "CALENDAR";

    /**
     * Properties of entity Calendar.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset of the column, while bindValues binds it at ordinal
         * plus one because SQLite parameters start at 1; true marks the primary key.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property StartDate = new Property(1, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(2, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property StartTime = new Property(3, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, String.class, "endTime", false, "END_TIME");
        public final static Property RelId = new Property(5, Integer.class, "relId", false, "REL_ID");
    };

    private DaoSession daoSession;

    public CalendarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER INTEGER PRIMARY KEY makes it SQLite's rowid, so a row inserted with a null
        // identifier gets a generated one, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'CALENDAR' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'START_DATE' INTEGER," + // 1: startDate
                "'END_DATE' INTEGER," + // 2: endDate
                "'START_TIME' TEXT," + // 3: startTime
                "'END_TIME' TEXT," + // 4: endTime
                "'REL_ID' INTEGER);"); // 5: relId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CALENDAR'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Calendar entity) {
        // Clearing first means a field skipped below binds as NULL, not as the value left from the
        // previous entity bound to this statement.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // For example, a startDate of 86400000 ms, one day after the epoch, is stored as
            // 86400000 and rebuilt by readEntity as new Date(86400000).
            stmt.bindLong(2, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(3, endDate.getTime());
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }
 
        Integer relId = entity.getRelId();
        if (relId != null) {
            // The Integer relId is widened to long for binding and read back with getInt.
            stmt.bindLong(6, relId);
        }
    }

    @Override
    protected void attachEntity(Calendar entity) {
        // Gives the entity this DAO's session after the base class has attached it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 unless other
        // columns come first; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Calendar readEntity(Cursor cursor, int offset) {
        Calendar entity = new Calendar( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // startDate
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // endDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // relId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Calendar entity, int offset) {
        // Refreshes an existing entity in place from the same column layout as the constructor
        // above.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setEndDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRelId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Calendar entity, long rowId) {
        // Because IDENTIFIER is the rowid, the insert's rowId is the new key; it is written into
        // the entity and returned.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Calendar entity) {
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
