/*
 * Maps FeedChannel objects to rows of FEED_CHANNEL, a link table that pairs a feed item id with a
 * channel id, on top of greenDAO's AbstractDao. The static createTable and dropTable methods build
 * or remove the table and its unique index. The base class calls bindValues to write an entity
 * into a statement, and readEntity or readKey to turn cursor rows back into objects. All of these
 * share one column order: Properties ordinal n is cursor column offset+n and statement parameter
 * n+1. Two cached, lazily built queries return the link rows for one channel or for one feed item.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.FeedChannel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "FEED_CHANNEL".
*/
public class FeedChannelDao extends AbstractDao<FeedChannel, Long> {

    public static final String TABLENAME = "FEED_CHANNEL";

    /**
     * Properties of entity FeedChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is flagged as the primary key. The ordinals must match the column order in
         * createTable and the cursor offsets in readEntity.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FeedItemId = new Property(1, Long.class, "feedItemId", false, "FEED_ITEM_ID");
        public final static Property ChannelId = new Property(2, Long.class, "channelId", false, "CHANNEL_ID");
    };

    /**
     * Kept so that attachEntity can hand the session to each FeedChannel this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Stays null until its query method first runs, then holds the built query for reuse.
     */
    private Query<FeedChannel> channel_FeedChannelListQuery;
    private Query<FeedChannel> feedItem_FeedChannelListQuery;

    public FeedChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER is INTEGER PRIMARY KEY, so SQLite fills it from the row id when it is
        // inserted as NULL. The unique index created next rejects a second row with the same
        // non-null FEED_ITEM_ID and CHANNEL_ID pair. With ifNotExists set, both statements skip
        // objects that already exist.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_CHANNEL' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'FEED_ITEM_ID' INTEGER," + // 1: feedItemId
                "'CHANNEL_ID' INTEGER);"); // 2: channelId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FEED_CHANNEL_FEED_ITEM_ID_CHANNEL_ID ON FEED_CHANNEL" +
                " (FEED_ITEM_ID,CHANNEL_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_CHANNEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedChannel entity) {
        // Clearing first leaves every null field unbound, so it is stored as SQL NULL instead of
        // keeping a value bound earlier on this statement.
        stmt.clearBindings();
 
        // A null identifier stays unbound, so SQLite assigns the key and updateKeyAfterInsert
        // copies it back.
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long feedItemId = entity.getFeedItemId();
        if (feedItemId != null) {
            stmt.bindLong(2, feedItemId);
        }
 
        Long channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindLong(3, channelId);
        }
    }

    @Override
    protected void attachEntity(FeedChannel entity) {
        super.attachEntity(entity);
        // Lets the attached entity reach the session it belongs to.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, 0 for a plain select. A NULL
        // IDENTIFIER gives a null key rather than getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedChannel readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+2 in Properties order. Each column is checked with
        // isNull first, so a NULL becomes a null Long instead of 0.
        FeedChannel entity = new FeedChannel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // feedItemId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // channelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedChannel entity, int offset) {
        // Uses the same mapping as the constructor form, but fills an existing object so it can be
        // refreshed in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChannelId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedChannel entity, long rowId) {
        // rowId is the id SQLite produced for the insert. For example, an insert with a null
        // identifier that gets row id 7 sets identifier to 7 and returns 7 as the key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedChannel entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write the new row id back through
        // updateKeyAfterInsert after an insert.
        return true;
    }
    
    /** Internal query to resolve the "feedChannelList" to-many relationship of Channel. */
    public List<FeedChannel> _queryChannel_FeedChannelList(Long channelId) {
        // Only the one-time build runs under this DAO's lock, so concurrent first calls still
        // produce a single query.
        synchronized (this) {
            if (channel_FeedChannelListQuery == null) {
                QueryBuilder<FeedChannel> queryBuilder = queryBuilder();
                // eq(null) reserves a parameter slot, which setParameter fills on each call.
                queryBuilder.where(Properties.ChannelId.eq(null));
                channel_FeedChannelListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // collide with other threads sharing the cached query.
        Query<FeedChannel> query = channel_FeedChannelListQuery.forCurrentThread();
        query.setParameter(0, channelId);
        return query.list();
    }
    
    /** Internal query to resolve the "feedChannelList" to-many relationship of FeedItem. */
    public List<FeedChannel> _queryFeedItem_FeedChannelList(Long feedItemId) {
        // Uses the same locked, lazy build as the channel query, but filters on FEED_ITEM_ID.
        synchronized (this) {
            if (feedItem_FeedChannelListQuery == null) {
                QueryBuilder<FeedChannel> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FeedItemId.eq(null));
                feedItem_FeedChannelListQuery = queryBuilder.build();
            }
        }
        Query<FeedChannel> query = feedItem_FeedChannelListQuery.forCurrentThread();
        query.setParameter(0, feedItemId);
        return query.list();
    }

}
