/*
 * Maps ChannelLocale entities to rows of the CHANNEL_LOCALE table for greenDAO's AbstractDao, with
 * one title per channel and language. The static createTable and dropTable manage the table and
 * its unique index. bindValues writes the four entity fields to statement parameters 1 to 4, and
 * readKey and both readEntity forms read cursor columns offset+0 to offset+3 in that same order,
 * so all of them depend on the column order in createTable and Properties. After an insert,
 * updateKeyAfterInsert copies SQLite's row id into the entity. The per-channel list query is built
 * once, shared through a field, and copied per thread before each use.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.ChannelLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CHANNEL_LOCALE".
*/
public class ChannelLocaleDao extends AbstractDao<ChannelLocale, Long> {

    public static final String TABLENAME = "CHANNEL_LOCALE";

    /**
     * Properties of entity ChannelLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, which must equal the cursor offsets and
         * bind indexes used below (position plus one for binds); true marks the primary key.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property ChannelId = new Property(1, Long.class, "channelId", false, "CHANNEL_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Built lazily on the first to-many lookup and reused by all threads after that; it is only
     * assigned inside the synchronized block.
     */
    private Query<ChannelLocale> channel_ChannelLocaleListQuery;

    public ChannelLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public ChannelLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same flag also guards the index creation, so calling with true on an existing
        // database fails on neither statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CHANNEL_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'CHANNEL_ID' INTEGER," + // 1: channelId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Allows at most one row per channel-and-language pair, so inserting a second title for
        // channel 5 in language 2 fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHANNEL_LOCALE_CHANNEL_ID_LANG ON CHANNEL_LOCALE" +
                " (CHANNEL_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHANNEL_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChannelLocale entity) {
        // The statement is reused across entities, so without clearing, a null field would keep
        // the previous entity's value; cleared parameters bind as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // When identifier is null the parameter stays NULL, and SQLite assigns a fresh row id
            // to the INTEGER PRIMARY KEY.
            stmt.bindLong(1, identifier);
        }
 
        Long channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindLong(2, channelId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when they
        // follow other columns in the result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChannelLocale readEntity(Cursor cursor, int offset) {
        ChannelLocale entity = new ChannelLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // channelId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChannelLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChannelLocale entity, long rowId) {
        // With an INTEGER PRIMARY KEY the SQLite row id is the key itself, so the entity now
        // carries the value that was just stored.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChannelLocale entity) {
        // A null entity yields a null key rather than an exception.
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
    
    /** Internal query to resolve the "channelLocaleList" to-many relationship of Channel. */
    public List<ChannelLocale> _queryChannel_ChannelLocaleList(Long channelId) {
        synchronized (this) {
            if (channel_ChannelLocaleListQuery == null) {
                QueryBuilder<ChannelLocale> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is replaced on every call, so
                // one built query serves every channel id.
                queryBuilder.where(Properties.ChannelId.eq(null));
                channel_ChannelLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter here does not race with
        // other threads using the shared query.
        Query<ChannelLocale> query = channel_ChannelLocaleListQuery.forCurrentThread();
        query.setParameter(0, channelId);
        return query.list();
    }

}
