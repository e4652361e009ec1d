/*
 * Maps HomeworkCategory entities to the single-column HOMEWORK_CATEGORY table through greenDAO's
 * AbstractDao. The static createTable and dropTable manage the schema. bindValues writes an
 * entity's identifier into a prepared statement, and readKey and the readEntity methods turn a
 * cursor row back into an entity; AbstractDao decides when each is called. The DaoSession passed
 * to the constructor is kept so attachEntity can hand it to every entity this DAO attaches.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.HomeworkCategory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HOMEWORK_CATEGORY".
*/
public class HomeworkCategoryDao extends AbstractDao<HomeworkCategory, Long> {

    public static final String TABLENAME = "HOMEWORK_CATEGORY";

    /**
     * Properties of entity HomeworkCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match both the column's position in createTable and its cursor offset in
         * readEntity. The true flag marks it as the primary key, which is why getKey and
         * updateKeyAfterInsert work on this field.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
    };

    private DaoSession daoSession;

    public HomeworkCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept only so attachEntity can pass it on; the superclass constructor receives the same
        // session.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // 'HOMEWORK_CATEGORY', so calling it again on an existing database does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_CATEGORY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY );"); // 0: identifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkCategory entity) {
        // The statement is reused for many entities, so old bindings must be cleared first. A null
        // identifier then stays unbound, which SQLite reads as NULL, and on insert SQLite picks a
        // new rowid.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
    }

    @Override
    protected void attachEntity(HomeworkCategory entity) {
        super.attachEntity(entity);
        // AbstractDao calls this hook when it attaches an entity. Passing the session here gives
        // the HomeworkCategory access to it through __setDaoSession.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkCategory readEntity(Cursor cursor, int offset) {
        HomeworkCategory entity = new HomeworkCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // identifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkCategory entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkCategory entity, long rowId) {
        // IDENTIFIER is declared INTEGER PRIMARY KEY, which SQLite treats as an alias of the
        // rowid, so the rowid is the stored key. For example, inserting with a null identifier
        // that SQLite numbers 7 leaves the entity holding 7.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkCategory entity) {
        // A null entity yields a null key rather than throwing.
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

}
