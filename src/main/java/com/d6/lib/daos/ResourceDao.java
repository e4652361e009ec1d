/*
 * Persists Resource rows, each with a category id, a date and a URL, in the RESOURCE table through
 * greenDAO's AbstractDao hooks. bindValues writes an entity into a statement, readEntity and
 * readKey read a cursor row back, and updateKeyAfterInsert stores the assigned row id. Dates are
 * kept as INTEGER millisecond values. Each entity attached by this DAO also receives the
 * DaoSession given to the constructor.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Resource;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RESOURCE".
*/
public class ResourceDao extends AbstractDao<Resource, Long> {

    public static final String TABLENAME = "RESOURCE";

    /**
     * Properties of entity Resource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property ResourceCategoryId = new Property(1, Long.class, "resourceCategoryId", false, "RESOURCE_CATEGORY_ID");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
    };

    /**
     * Kept from the constructor so that attachEntity can set it on every entity this DAO attaches.
     */
    private DaoSession daoSession;

    public ResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE is an INTEGER column: bindValues stores Date.getTime() and readEntity rebuilds a
        // Date from that number.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'RESOURCE_CATEGORY_ID' INTEGER," + // 1: resourceCategoryId
                "'DATE' INTEGER," + // 2: date
                "'URL' TEXT);"); // 3: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Resource entity) {
        // Clearing the reused statement means a null field below is written as NULL, not as the
        // value bound for the previous entity.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long resourceCategoryId = entity.getResourceCategoryId();
        if (resourceCategoryId != null) {
            stmt.bindLong(2, resourceCategoryId);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // A Date one second after the epoch is stored as 1000; reading it back builds new
            // Date(1000), the same instant.
            stmt.bindLong(3, date.getTime());
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    @Override
    protected void attachEntity(Resource entity) {
        // Calls the base attach first, then gives the entity the stored session.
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
    public Resource readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 3. A NULL DATE column yields a null Date rather than
        // the epoch, because the isNull check runs before getLong.
        Resource entity = new Resource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceCategoryId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Resource entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Resource entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an entity inserted with a null
        // identifier carries its key afterwards.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Resource entity) {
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

}
