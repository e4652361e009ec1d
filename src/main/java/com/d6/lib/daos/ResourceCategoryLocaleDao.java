/*
 * Persists ResourceCategoryLocale rows in the RESOURCE_CATEGORY_LOCALE table, each holding a
 * category id, a LANG number and a title. greenDAO's AbstractDao calls bindValues to fill
 * statements, readEntity and readKey to rebuild objects from cursor rows, and updateKeyAfterInsert
 * to store the assigned row id. createTable also adds a unique index, so a category can have at
 * most one row for each non-null LANG value. Rows of one category are fetched through a query that
 * is built once, shared across calls and handed out as a per-thread copy.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.ResourceCategoryLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "RESOURCE_CATEGORY_LOCALE".
*/
public class ResourceCategoryLocaleDao extends AbstractDao<ResourceCategoryLocale, Long> {

    public static final String TABLENAME = "RESOURCE_CATEGORY_LOCALE";

    /**
     * Properties of entity ResourceCategoryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor columns read in readEntity; bindValues binds ordinal plus
         * one, because statement parameters start at 1.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property ResourceCategoryId = new Property(1, Long.class, "resourceCategoryId", false, "RESOURCE_CATEGORY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Created on the first call to _queryResourceCategory_ResourceCategoryLocaleList and reused
     * after that; it is built while synchronized on this DAO.
     */
    private Query<ResourceCategoryLocale> resourceCategory_ResourceCategoryLocaleListQuery;

    public ResourceCategoryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table and the unique index use the same IF NOT EXISTS prefix. The index makes a
        // second row with the same RESOURCE_CATEGORY_ID and LANG, for example category 5 with lang
        // 1 twice, fail with a constraint error. SQLite does not treat rows where either column is
        // NULL as duplicates.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_CATEGORY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'RESOURCE_CATEGORY_ID' INTEGER," + // 1: resourceCategoryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RESOURCE_CATEGORY_LOCALE_RESOURCE_CATEGORY_ID_LANG ON RESOURCE_CATEGORY_LOCALE" +
                " (RESOURCE_CATEGORY_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes along with the table, so the unique index goes away here
        // too.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_CATEGORY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceCategoryLocale entity) {
        // Clearing the reused statement makes each null field below bind as NULL instead of
        // keeping an earlier entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long resourceCategoryId = entity.getResourceCategoryId();
        if (resourceCategoryId != null) {
            stmt.bindLong(2, resourceCategoryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer lang is widened to long for binding, and readEntity reads it back with
            // getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceCategoryLocale readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order 0 to 3; any NULL column becomes null in the object,
        // not 0 or an empty string.
        ResourceCategoryLocale entity = new ResourceCategoryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceCategoryLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceCategoryLocale entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so an entity inserted with a null
        // identifier gets its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceCategoryLocale entity) {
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
    
    /** Internal query to resolve the "resourceCategoryLocaleList" to-many relationship of ResourceCategory. */
    public List<ResourceCategoryLocale> _queryResourceCategory_ResourceCategoryLocaleList(Long resourceCategoryId) {
        // Synchronizing only the lazy build keeps two threads from each building the shared query
        // on the first call.
        synchronized (this) {
            if (resourceCategory_ResourceCategoryLocaleListQuery == null) {
                QueryBuilder<ResourceCategoryLocale> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder; each call supplies the real category id
                // through setParameter(0, ...).
                queryBuilder.where(Properties.ResourceCategoryId.eq(null));
                resourceCategory_ResourceCategoryLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not race with other callers of the shared query.
        Query<ResourceCategoryLocale> query = resourceCategory_ResourceCategoryLocaleListQuery.forCurrentThread();
        query.setParameter(0, resourceCategoryId);
        return query.list();
    }

}
