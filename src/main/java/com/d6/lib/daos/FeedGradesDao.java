/*
 * Maps FeedGrades objects to FEED_GRADES, a link table that pairs a feed item id with a grade id,
 * through greenDAO's AbstractDao. Schema setup adds a unique index on that pair. bindValues,
 * readKey and the readEntity methods share the column order set by the Properties ordinals. Three
 * cached queries, each built once and then copied per thread, return the link rows for one grade
 * id or one feed item id. Unlike FeedDao, FeedItemDao and FeedChannelDao, this DAO keeps no
 * session reference and does not override attachEntity.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.FeedGrades;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "FEED_GRADES".
*/
public class FeedGradesDao extends AbstractDao<FeedGrades, Long> {

    public static final String TABLENAME = "FEED_GRADES";

    /**
     * Properties of entity FeedGrades.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and statement parameter n+1.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FeedItemId = new Property(1, Long.class, "feedItemId", false, "FEED_ITEM_ID");
        public final static Property GradeId = new Property(2, Long.class, "gradeId", false, "GRADE_ID");
    };

    /**
     * Each query field stays null until its method first runs, then holds the built query for
     * reuse.
     */
    private Query<FeedGrades> grade_FeedGradesListQuery;
    private Query<FeedGrades> feedItem_FeedGradesListQuery;
    private Query<FeedGrades> homework_FeedGradesListQuery;

    /**
     * The session goes only to the base class; nothing in this class keeps it.
     */
    public FeedGradesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index added next makes a second row with the same non-null FEED_ITEM_ID and
        // GRADE_ID pair fail with a constraint error. With ifNotExists set, both statements skip
        // objects that already exist.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_GRADES' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'FEED_ITEM_ID' INTEGER," + // 1: feedItemId
                "'GRADE_ID' INTEGER);"); // 2: gradeId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FEED_GRADES_FEED_ITEM_ID_GRADE_ID ON FEED_GRADES" +
                " (FEED_ITEM_ID,GRADE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_GRADES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedGrades entity) {
        // Clearing first means each null field stays unbound and is stored as NULL, rather than
        // reusing a value bound earlier on this statement.
        stmt.clearBindings();
 
        // A null identifier is left unbound, so SQLite assigns the row id, which
        // updateKeyAfterInsert then copies into the entity.
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long feedItemId = entity.getFeedItemId();
        if (feedItemId != null) {
            stmt.bindLong(2, feedItemId);
        }
 
        Long gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindLong(3, gradeId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row. A NULL IDENTIFIER gives a null
        // key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedGrades readEntity(Cursor cursor, int offset) {
        // Reads three columns in Properties order, checking each with isNull first so that a NULL
        // becomes a null Long instead of getLong's 0.
        FeedGrades entity = new FeedGrades( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // feedItemId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // gradeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedGrades entity, int offset) {
        // Uses the same mapping but fills an existing FeedGrades in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGradeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedGrades entity, long rowId) {
        // For example, an insert with a null identifier that receives row id 3 sets identifier to
        // 3 and returns 3.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedGrades entity) {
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
        // updateKeyAfterInsert after inserting.
        return true;
    }
    
    /** Internal query to resolve the "feedGradesList" to-many relationship of Grade. */
    public List<FeedGrades> _queryGrade_FeedGradesList(Long gradeId) {
        // Only the lazy build is synchronized. Later calls just read the built query and take a
        // copy for the current thread.
        synchronized (this) {
            if (grade_FeedGradesListQuery == null) {
                QueryBuilder<FeedGrades> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which is set on every call.
                queryBuilder.where(Properties.GradeId.eq(null));
                grade_FeedGradesListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setParameter here does not
        // affect other threads using the cached query.
        Query<FeedGrades> query = grade_FeedGradesListQuery.forCurrentThread();
        query.setParameter(0, gradeId);
        return query.list();
    }
    
    /** Internal query to resolve the "feedGradesList" to-many relationship of FeedItem. */
    public List<FeedGrades> _queryFeedItem_FeedGradesList(Long feedItemId) {
        // Uses the same locked, lazy build, but the filter is on FEED_ITEM_ID.
        synchronized (this) {
            if (feedItem_FeedGradesListQuery == null) {
                QueryBuilder<FeedGrades> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FeedItemId.eq(null));
                feedItem_FeedGradesListQuery = queryBuilder.build();
            }
        }
        Query<FeedGrades> query = feedItem_FeedGradesListQuery.forCurrentThread();
        query.setParameter(0, feedItemId);
        return query.list();
    }
    
    /** Internal query to resolve the "feedGradesList" to-many relationship of Homework. */
    public List<FeedGrades> _queryHomework_FeedGradesList(Long feedItemId) {
        // Builds its own query on FEED_ITEM_ID, held in a separate field from the feed item query,
        // and binds the argument as parameter 0.
        synchronized (this) {
            if (homework_FeedGradesListQuery == null) {
                QueryBuilder<FeedGrades> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FeedItemId.eq(null));
                homework_FeedGradesListQuery = queryBuilder.build();
            }
        }
        Query<FeedGrades> query = homework_FeedGradesListQuery.forCurrentThread();
        query.setParameter(0, feedItemId);
        return query.list();
    }

}
