/*
 * Maps Lang entities, each an identifier and a locale string, to the two-column LANG table.
 * createTable and dropTable manage the schema. bindValues writes the two fields at bind indexes 1
 * and 2, and both readEntity methods read them back at offset + 0 and offset + 1. The identifier
 * is the primary key and is filled from SQLite's rowid after insert.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Lang;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LANG".
*/
public class LangDao extends AbstractDao<Lang, Long> {

    public static final String TABLENAME = "LANG";

    /**
     * Properties of entity Lang.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Ordinal 1 places LOCALE second: it binds at index 2 and is read at offset + 1.
         */
        public final static Property Locale = new Property(1, String.class, "locale", false, "LOCALE");
    };

    public LangDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER as INTEGER PRIMARY KEY makes it SQLite's rowid alias. This definition
        // declares no uniqueness on LOCALE.
        db.execSQL("CREATE TABLE " + constraint + "'LANG' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'LOCALE' TEXT);"); // 1: locale
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LANG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Lang entity) {
        // Clearing is needed because the statement is reused; otherwise a null locale would keep
        // the previous entity's bound string.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            // A null locale is left unbound and stored as NULL.
            stmt.bindString(2, locale);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL key returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Lang readEntity(Cursor cursor, int offset) {
        Lang entity = new Lang( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // locale
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Lang entity, int offset) {
        // Updates an existing Lang in place from the same two column positions used by the
        // constructor path.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocale(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Lang entity, long rowId) {
        // The rowid returned by the insert is the IDENTIFIER value, so it is written back into the
        // entity.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Lang entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao modify existing Lang instances, as the in-place
        // readEntity and updateKeyAfterInsert do.
        return true;
    }

}
