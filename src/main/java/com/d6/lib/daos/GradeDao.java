/*
 * Maps GRADE rows to Grade objects through AbstractDao's hooks. Each row holds an order number, a
 * subscribed flag stored as 0 or 1, and the id of the feed it belongs to. bindValues, readKey and
 * readEntity share the column order 0 to 3 fixed by Properties and createTable. attachEntity gives
 * each grade the shared DaoSession. The cached query returns all grades with a given FEED_ID and
 * fills a feed's grade list.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Grade;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "GRADE".
*/
public class GradeDao extends AbstractDao<Grade, Long> {

    public static final String TABLENAME = "GRADE";

    /**
     * Properties of entity Grade.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * ORDER is an SQL keyword; createTable quotes the column name so the statement parses.
         */
        public final static Property Order = new Property(1, Integer.class, "order", false, "ORDER");
        /**
         * Kept as a Boolean on the entity but stored in an INTEGER column; see bindValues and
         * readEntity for the mapping.
         */
        public final static Property Subscribed = new Property(2, Boolean.class, "subscribed", false, "SUBSCRIBED");
        /**
         * Links the grade to its feed. No foreign key or index is declared on it.
         */
        public final static Property FeedId = new Property(3, Long.class, "feedId", false, "FEED_ID");
    };

    /**
     * Given to each grade in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and reused for every feed id.
     */
    private Query<Grade> userFeed_GradeListQuery;

    public GradeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column positions here must match the Properties ordinals, the bind indexes (ordinal plus
        // one) and the read offsets.
        db.execSQL("CREATE TABLE " + constraint + "'GRADE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'ORDER' INTEGER," + // 1: order
                "'SUBSCRIBED' INTEGER," + // 2: subscribed
                "'FEED_ID' INTEGER);"); // 3: feedId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRADE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Grade entity) {
        // The reused statement is cleared so null fields bind as NULL, not as the previous grade's
        // values.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(2, order);
        }
 
        Boolean subscribed = entity.getSubscribed();
        if (subscribed != null) {
            // true is stored as 1 and false as 0. A null flag leaves the slot unbound, which
            // stores NULL.
            stmt.bindLong(3, subscribed ? 1L: 0L);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(4, feedId);
        }
    }

    @Override
    protected void attachEntity(Grade entity) {
        super.attachEntity(entity);
        // The session is set only after the base class has attached the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Grade readEntity(Cursor cursor, int offset) {
        // Reading subscribed treats any non-zero value as true: 1 becomes true, 0 becomes false
        // and NULL stays null.
        Grade entity = new Grade( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // order
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // subscribed
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // feedId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Grade entity, int offset) {
        // Overwrites all four fields in place, clearing any field whose column is NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubscribed(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setFeedId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Grade entity, long rowId) {
        // The row id from the insert becomes the grade's identifier.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Grade entity) {
        // A null grade has no key, so null is returned.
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
    
    /** Internal query to resolve the "gradeList" to-many relationship of UserFeed. */
    public List<Grade> _queryUserFeed_GradeList(Long feedId) {
        // The lock stops two threads from building the shared query at the same time. eq(null)
        // reserves the parameter.
        synchronized (this) {
            if (userFeed_GradeListQuery == null) {
                QueryBuilder<Grade> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FeedId.eq(null));
                userFeed_GradeListQuery = queryBuilder.build();
            }
        }
        // A per-thread query copy keeps each caller's feedId separate. No ordering clause is
        // added, so the order column is not used here.
        Query<Grade> query = userFeed_GradeListQuery.forCurrentThread();
        query.setParameter(0, feedId);
        return query.list();
    }

}
