/*
 * Maps NewsLocale rows, each a title, detail text and url for one news id and lang value, to the
 * NEWS_LOCALE table. createTable adds a unique index on the news id and lang pair. bindValues and
 * both readEntity methods move the six columns by position, following the Properties ordinals.
 * _queryNews_NewsLocaleList returns all rows for one news id through a query built once under a
 * lock and then run on a per-thread instance. This DAO keeps no DaoSession and does not override
 * attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.NewsLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "NEWS_LOCALE".
*/
public class NewsLocaleDao extends AbstractDao<NewsLocale, Long> {

    public static final String TABLENAME = "NEWS_LOCALE";

    /**
     * Properties of entity NewsLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 set each column's position. The bind index is ordinal + 1, and the
         * cursor index is offset + ordinal, so Url binds at 6 and is read at offset + 5.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property NewsId = new Property(1, Long.class, "newsId", false, "NEWS_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Detail = new Property(4, String.class, "detail", false, "DETAIL");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    };

    /**
     * Built lazily on the first call of the list query method, then reused by later calls.
     */
    private Query<NewsLocale> news_NewsLocaleListQuery;

    public NewsLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NEWS_ID is a plain INTEGER with no foreign key to NEWS, so the link holds only through
        // the values written.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'NEWS_ID' INTEGER," + // 1: newsId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAIL' TEXT," + // 4: detail
                "'URL' TEXT);"); // 5: url
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_NEWS_LOCALE_NEWS_ID_LANG ON NEWS_LOCALE" +
                " (NEWS_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewsLocale entity) {
        // The statement is reused for each entity, so clearing stops a skipped null field from
        // carrying over the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long newsId = entity.getNewsId();
        if (newsId != null) {
            stmt.bindLong(2, newsId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer lang widens to long here; both readEntity methods narrow it back with
            // getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(5, detail);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            // URL is the sixth column, so it binds at index 6.
            stmt.bindString(6, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL key returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsLocale readEntity(Cursor cursor, int offset) {
        // Reads offset + 0 to offset + 5 in constructor order. Any NULL column becomes a null
        // field rather than 0 or an empty string.
        NewsLocale entity = new NewsLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // newsId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // detail
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsLocale entity, int offset) {
        // Overwrites all six fields of an existing instance, in the same order as the constructor
        // path.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewsLocale entity, long rowId) {
        // The IDENTIFIER column aliases SQLite's rowid, so the new rowid is copied into the entity
        // as its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsLocale entity) {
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
    
    /** Internal query to resolve the "newsLocaleList" to-many relationship of News. */
    public List<NewsLocale> _queryNews_NewsLocaleList(Long newsId) {
        // The lock covers only the first build of the shared query; later calls find it set and
        // skip the builder.
        synchronized (this) {
            if (news_NewsLocaleListQuery == null) {
                QueryBuilder<NewsLocale> queryBuilder = queryBuilder();
                // eq(null) leaves parameter 0 as a placeholder; the news id is set on each call.
                queryBuilder.where(Properties.NewsId.eq(null));
                news_NewsLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own Query, so setting parameter 0 does not
        // interfere with other threads.
        Query<NewsLocale> query = news_NewsLocaleListQuery.forCurrentThread();
        query.setParameter(0, newsId);
        // Runs the query for the given news id and returns the matching rows; an id with no rows
        // returns an empty list.
        return query.list();
    }

}
