/*
 * Persists ResourceLocale rows in the RESOURCE_LOCALE table, each holding a resource id, a LANG
 * number, a title and details. greenDAO's AbstractDao calls bindValues to fill statements,
 * readEntity and readKey to rebuild objects from cursor rows, and updateKeyAfterInsert to store
 * the assigned row id. createTable adds a unique index, so a resource can have at most one row for
 * each non-null LANG. The rows of one resource are loaded through a query that is built once and
 * shared, and each thread uses its own copy.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.ResourceLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "RESOURCE_LOCALE".
*/
public class ResourceLocaleDao extends AbstractDao<ResourceLocale, Long> {

    public static final String TABLENAME = "RESOURCE_LOCALE";

    /**
     * Properties of entity ResourceLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the cursor columns read in readEntity; the statement index in
         * bindValues is ordinal plus one, since statement parameters start at 1.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property ResourceId = new Property(1, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(4, String.class, "details", false, "DETAILS");
    };

    /**
     * Built on the first call to _queryResource_ResourceLocaleList while synchronized on this DAO,
     * then reused.
     */
    private Query<ResourceLocale> resource_ResourceLocaleListQuery;

    public ResourceLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both statements share the IF NOT EXISTS prefix. The unique index makes inserting a
        // second row for the same RESOURCE_ID and LANG, for example resource 7 with lang 2, fail
        // with a constraint error. Rows where either column is NULL do not count as duplicates in
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'RESOURCE_ID' INTEGER," + // 1: resourceId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAILS' TEXT);"); // 4: details
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RESOURCE_LOCALE_RESOURCE_ID_LANG ON RESOURCE_LOCALE" +
                " (RESOURCE_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's unique index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceLocale entity) {
        // The statement is reused, so clearing makes every null field below bind as NULL instead
        // of keeping an earlier value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(2, resourceId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // lang is widened from Integer to long for binding; readEntity reads it back with
            // getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(5, details);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceLocale readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 4; a NULL column becomes null in the object, never 0
        // or an empty string.
        ResourceLocale entity = new ResourceLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // details
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetails(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceLocale entity, long rowId) {
        // Writes SQLite's assigned rowid back, so an entity inserted with a null identifier gets
        // its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceLocale entity) {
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
    
    /** Internal query to resolve the "resourceLocaleList" to-many relationship of Resource. */
    public List<ResourceLocale> _queryResource_ResourceLocaleList(Long resourceId) {
        // Guarding only the lazy build prevents two first callers from each building the shared
        // query.
        synchronized (this) {
            if (resource_ResourceLocaleListQuery == null) {
                QueryBuilder<ResourceLocale> queryBuilder = queryBuilder();
                // eq(null) reserves the placeholder; the resource id is supplied on each call by
                // setParameter(0, ...).
                queryBuilder.where(Properties.ResourceId.eq(null));
                resource_ResourceLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query owned by this thread, so the parameter set next does
        // not affect other threads.
        Query<ResourceLocale> query = resource_ResourceLocaleListQuery.forCurrentThread();
        query.setParameter(0, resourceId);
        return query.list();
    }

}
