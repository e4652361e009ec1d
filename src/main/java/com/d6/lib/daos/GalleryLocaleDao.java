/*
 * Maps GALLERY_LOCALE rows to GalleryLocale objects; each row holds one title for one gallery in
 * one language. bindValues writes fields at ordinal plus one, and readKey and readEntity read them
 * back from the cursor offset onward, in the column order defined by Properties and createTable. A
 * unique index on gallery id and language allows at most one row per pair. The cached query lists
 * the locale rows of one gallery and fills that gallery's locale list. This DAO keeps no
 * DaoSession and does not override attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.GalleryLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "GALLERY_LOCALE".
*/
public class GalleryLocaleDao extends AbstractDao<GalleryLocale, Long> {

    public static final String TABLENAME = "GALLERY_LOCALE";

    /**
     * Properties of entity GalleryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Identifier of the owning gallery. No foreign key enforces that it exists.
         */
        public final static Property GalleryId = new Property(1, Long.class, "galleryId", false, "GALLERY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Lazily built once and reused with a new parameter on every call.
     */
    private Query<GalleryLocale> gallery_GalleryLocaleListQuery;

    public GalleryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER is the row id alias, so a NULL key on insert gets an id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GALLERY_ID' INTEGER," + // 1: galleryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GALLERY_LOCALE_GALLERY_ID_LANG ON GALLERY_LOCALE" +
                " (GALLERY_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryLocale entity) {
        // Resets all four slots, so any null field below is written as NULL instead of reusing the
        // last bound value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            stmt.bindLong(2, galleryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The lang Integer is widened to long for binding.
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
        // The key is the first of this entity's columns, found at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryLocale readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field; without the isNull checks, numbers would read as
        // 0.
        GalleryLocale entity = new GalleryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // galleryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryLocale entity, int offset) {
        // Every field is overwritten, even with null, so a reload fully mirrors the row.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGalleryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryLocale entity, long rowId) {
        // Stores the SQLite-chosen row id on the entity after insert.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryLocale entity) {
        // Returns null for a null entity rather than throwing.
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
    
    /** Internal query to resolve the "galleryLocaleList" to-many relationship of Gallery. */
    public List<GalleryLocale> _queryGallery_GalleryLocaleList(Long galleryId) {
        // Only one thread can build the cached query. The eq(null) condition just reserves
        // parameter 0.
        synchronized (this) {
            if (gallery_GalleryLocaleListQuery == null) {
                QueryBuilder<GalleryLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryId.eq(null));
                gallery_GalleryLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own query copy, so setting galleryId here cannot affect a
        // concurrent caller. Results are unordered.
        Query<GalleryLocale> query = gallery_GalleryLocaleListQuery.forCurrentThread();
        query.setParameter(0, galleryId);
        return query.list();
    }

}
