/*
 * Maps News entities to the NEWS table of identifier, rel, rel_module and date columns. Dates are
 * kept as INTEGER milliseconds via Date.getTime() on write and new Date(long) on read. Columns
 * line up by position across the Properties ordinals, createTable, bindValues and both readEntity
 * methods. The constructor stores the DaoSession so attachEntity can pass it to each attached News
 * entity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.News;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NEWS".
*/
public class NewsDao extends AbstractDao<News, Long> {

    public static final String TABLENAME = "NEWS";

    /**
     * Properties of entity News.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Rel is a Long at ordinal 1 and Rel_module a String at ordinal 2; they bind at indexes 2
         * and 3.
         */
        public final static Property Rel = new Property(1, Long.class, "rel", false, "REL");
        public final static Property Rel_module = new Property(2, String.class, "rel_module", false, "REL_MODULE");
        /**
         * The Date type here is stored as an INTEGER column, as createTable declares.
         */
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
    };

    private DaoSession daoSession;

    public NewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept only for attachEntity, which hands it to each News entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index or foreign key is declared on REL or REL_MODULE in this definition.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'REL' INTEGER," + // 1: rel
                "'REL_MODULE' TEXT," + // 2: rel_module
                "'DATE' INTEGER);"); // 3: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, News entity) {
        // The statement is reused, so bindings are cleared to make skipped null fields become NULL
        // rather than stale values.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long rel = entity.getRel();
        if (rel != null) {
            stmt.bindLong(2, rel);
        }
 
        String rel_module = entity.getRel_module();
        if (rel_module != null) {
            stmt.bindString(3, rel_module);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // DATE is the fourth column, so it binds at 4. A Date with getTime() of 1500 stores
            // 1500.
            stmt.bindLong(4, date.getTime());
        }
    }

    @Override
    protected void attachEntity(News entity) {
        super.attachEntity(entity);
        // AbstractDao calls this hook when it attaches a News entity; the entity gets the session
        // through __setDaoSession.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public News readEntity(Cursor cursor, int offset) {
        // Reads offset + 0 to offset + 3 in constructor order. A NULL DATE yields a null Date, not
        // new Date(0).
        News entity = new News( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // rel
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rel_module
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, News entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRel(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRel_module(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Same conversion as above: the stored long 1500 becomes new Date(1500).
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(News entity, long rowId) {
        // IDENTIFIER aliases SQLite's rowid, so the inserted rowid is copied into the entity as
        // its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(News entity) {
        // Returns the identifier, or null when the entity itself is null.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write into existing News instances, as the in-place
        // readEntity and updateKeyAfterInsert do.
        return true;
    }

}
