/*
 * Maps GRADE_LOCALE rows to GradeLocale objects; each row holds one title for one grade in one
 * language. Writes bind fields at ordinal plus one, and reads take them from consecutive cursor
 * columns starting at offset, in the order set by Properties and createTable. A unique index on
 * grade id and language allows at most one title per pair. The cached query lists the locale rows
 * of one grade and fills that grade's locale list. No DaoSession is kept or given to entities
 * here.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.GradeLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "GRADE_LOCALE".
*/
public class GradeLocaleDao extends AbstractDao<GradeLocale, Long> {

    public static final String TABLENAME = "GRADE_LOCALE";

    /**
     * Properties of entity GradeLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Identifier of the owning grade. The link is not enforced by a foreign key.
         */
        public final static Property GradeId = new Property(1, Long.class, "gradeId", false, "GRADE_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Lazily created and shared across calls; each call supplies its own grade id.
     */
    private Query<GradeLocale> grade_GradeLocaleListQuery;

    public GradeLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER is SQLite's row id alias, so a NULL key on insert is replaced by a generated
        // id.
        db.execSQL("CREATE TABLE " + constraint + "'GRADE_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GRADE_ID' INTEGER," + // 1: gradeId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GRADE_LOCALE_GRADE_ID_LANG ON GRADE_LOCALE" +
                " (GRADE_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRADE_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GradeLocale entity) {
        // Cleared first so every null field below is stored as NULL instead of the value left from
        // the previous bind.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindLong(2, gradeId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The lang Integer is bound as a long.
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
        // The key column sits at the offset itself, as the first of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GradeLocale readEntity(Cursor cursor, int offset) {
        // Maps SQL NULL to null for each column; getLong or getInt alone would give 0.
        GradeLocale entity = new GradeLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // gradeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GradeLocale entity, int offset) {
        // Sets all four fields, so a NULL column clears the corresponding field on reload.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGradeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GradeLocale entity, long rowId) {
        // After insert, the SQLite row id is copied onto the entity.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GradeLocale entity) {
        // A null entity yields a null key.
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
    
    /** Internal query to resolve the "gradeLocaleList" to-many relationship of Grade. */
    public List<GradeLocale> _queryGrade_GradeLocaleList(Long gradeId) {
        // Synchronized so only one thread builds the shared query. The null in eq only reserves
        // parameter 0.
        synchronized (this) {
            if (grade_GradeLocaleListQuery == null) {
                QueryBuilder<GradeLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GradeId.eq(null));
                grade_GradeLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query copy, so binding gradeId cannot race with another caller.
        // The results have no defined order.
        Query<GradeLocale> query = grade_GradeLocaleListQuery.forCurrentThread();
        query.setParameter(0, gradeId);
        return query.list();
    }

}
