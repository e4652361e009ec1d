/*
 * Maps GALLERY rows to Gallery objects through AbstractDao's hooks. Each row holds a category id,
 * three image URLs, a video URL and an integer type. Writes go through bindValues and reads
 * through readKey and readEntity, all relying on the column order 0 to 6 fixed by the Properties
 * ordinals and createTable. attachEntity gives each entity the shared DaoSession. The cached query
 * returns every gallery whose GALLERY_CATEGORY_ID equals a given category id, which fills a
 * category's gallery list. No index is declared on that column.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Gallery;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "GALLERY".
*/
public class GalleryDao extends AbstractDao<Gallery, Long> {

    public static final String TABLENAME = "GALLERY";

    /**
     * Properties of entity Gallery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * The category this gallery belongs to. It is not constrained by a foreign key, so it may
         * hold an id with no matching GALLERY_CATEGORY row.
         */
        public final static Property GalleryCategoryId = new Property(1, Long.class, "galleryCategoryId", false, "GALLERY_CATEGORY_ID");
        public final static Property SmallImageUrl = new Property(2, String.class, "smallImageUrl", false, "SMALL_IMAGE_URL");
        public final static Property MeduimImageUrl = new Property(3, String.class, "meduimImageUrl", false, "MEDUIM_IMAGE_URL");
        public final static Property LargeImageUrl = new Property(4, String.class, "largeImageUrl", false, "LARGE_IMAGE_URL");
        public final static Property VideoUrl = new Property(5, String.class, "videoUrl", false, "VIDEO_URL");
        /**
         * Stored as a plain integer; nothing in this DAO restricts its values.
         */
        public final static Property GalleryType = new Property(6, Integer.class, "galleryType", false, "GALLERY_TYPE");
    };

    /**
     * Passed to every entity in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Lazily built query shared by all calls; only its single parameter differs per call.
     */
    private Query<Gallery> galleryCategory_GalleryListQuery;

    public GalleryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order written here must stay in step with the Properties ordinals,
        // bindValues' indexes and readEntity's offsets. Inserting a column in the middle would
        // shift all three.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GALLERY_CATEGORY_ID' INTEGER," + // 1: galleryCategoryId
                "'SMALL_IMAGE_URL' TEXT," + // 2: smallImageUrl
                "'MEDUIM_IMAGE_URL' TEXT," + // 3: meduimImageUrl
                "'LARGE_IMAGE_URL' TEXT," + // 4: largeImageUrl
                "'VIDEO_URL' TEXT," + // 5: videoUrl
                "'GALLERY_TYPE' INTEGER);"); // 6: galleryType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Gallery entity) {
        // Needed because the statement is reused. Any field left null below must bind as NULL, not
        // as the previous gallery's value.
        stmt.clearBindings();
 
        // Bind index is ordinal plus one. For example, identifier null, category 5, smallImageUrl
        // "a" and the rest null binds 5 at index 2 and "a" at index 3. Index 1 and indexes 4 to 7
        // stay NULL, so SQLite assigns the key.
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long galleryCategoryId = entity.getGalleryCategoryId();
        if (galleryCategoryId != null) {
            stmt.bindLong(2, galleryCategoryId);
        }
 
        String smallImageUrl = entity.getSmallImageUrl();
        if (smallImageUrl != null) {
            stmt.bindString(3, smallImageUrl);
        }
 
        String meduimImageUrl = entity.getMeduimImageUrl();
        if (meduimImageUrl != null) {
            stmt.bindString(4, meduimImageUrl);
        }
 
        String largeImageUrl = entity.getLargeImageUrl();
        if (largeImageUrl != null) {
            stmt.bindString(5, largeImageUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }
 
        Integer galleryType = entity.getGalleryType();
        if (galleryType != null) {
            // The Integer type value is bound as a long, since SQLiteStatement has no int binder.
            stmt.bindLong(7, galleryType);
        }
    }

    @Override
    protected void attachEntity(Gallery entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so the entity obtains the session only once it is attached.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Gallery readEntity(Cursor cursor, int offset) {
        // Builds a new Gallery from seven consecutive columns starting at offset. Every NULL
        // column becomes a null field instead of 0 or an empty string.
        Gallery entity = new Gallery( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // galleryCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // smallImageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // meduimImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // largeImageUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videoUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // galleryType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Gallery entity, int offset) {
        // The in-place variant sets all seven fields, so a column that is now NULL clears the old
        // field value.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGalleryCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSmallImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeduimImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLargeImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGalleryType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Gallery entity, long rowId) {
        // The row id from the insert becomes the identifier, making the entity addressable for
        // later updates.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Gallery entity) {
        // A null entity gives a null key instead of a NullPointerException.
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
    
    /** Internal query to resolve the "galleryList" to-many relationship of GalleryCategory. */
    public List<Gallery> _queryGalleryCategory_GalleryList(Long galleryCategoryId) {
        // Synchronizing on the DAO prevents two threads from both building the query on first use.
        synchronized (this) {
            if (galleryCategory_GalleryListQuery == null) {
                QueryBuilder<Gallery> queryBuilder = queryBuilder();
                // eq(null) only creates the parameter slot; the real category id is set per call
                // below.
                queryBuilder.where(Properties.GalleryCategoryId.eq(null));
                galleryCategory_GalleryListQuery = queryBuilder.build();
            }
        }
        // A thread-local copy is used so this thread's parameter does not leak into another
        // thread's run of the same query. No ordering is applied.
        Query<Gallery> query = galleryCategory_GalleryListQuery.forCurrentThread();
        query.setParameter(0, galleryCategoryId);
        return query.list();
    }

}
