/*
 * Maps Child objects to rows of the CHILD table for greenDAO's AbstractDao, which calls the
 * overrides here whenever it inserts, updates, loads or refreshes a Child. Four things share one
 * column order, from identifier at 0 to userFeedID at 4: the Properties ordinals, the CREATE TABLE
 * columns, the statement bind indices and the cursor offsets. A column that is added or moved must
 * change in all four. The DaoSession given to the constructor is kept, and every Child the base
 * class attaches receives it.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Child;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHILD".
*/
public class ChildDao extends AbstractDao<Child, Long> {

    /**
     * Same name as the quoted table identifier in the create and drop statements below; the two
     * must stay in step if the table is renamed.
     */
    public static final String TABLENAME = "CHILD";

    /**
     * Properties of entity Child.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity uses as a cursor offset, and
         * the true flag marks the primary key. Identifier is the only key column, which matches
         * the Long key type of this DAO.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Surname = new Property(2, String.class, "surname", false, "SURNAME");
        public final static Property Grade = new Property(3, Long.class, "grade", false, "GRADE");
        public final static Property UserFeedID = new Property(4, Long.class, "userFeedID", false, "USER_FEED_ID");
    };

    /**
     * Kept so that attachEntity can hand it to each Child; the base class also receives it through
     * the super call.
     */
    private DaoSession daoSession;

    public ChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS 'CHILD' and leaves an existing
        // table alone. With false, SQLite rejects it when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CHILD' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'NAME' TEXT," + // 1: name
                "'SURNAME' TEXT," + // 2: surname
                "'GRADE' INTEGER," + // 3: grade
                "'USER_FEED_ID' INTEGER);"); // 4: userFeedID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHILD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Child entity) {
        // The compiled statement is reused from entity to entity. Clearing it first makes every
        // null field below go in as NULL, instead of keeping the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // SQLite parameters count from 1, so each bind index is the property ordinal plus one,
            // for example grade at ordinal 3 binds at 4. A null identifier stays unbound, so
            // SQLite assigns a rowid to the INTEGER PRIMARY KEY column.
            stmt.bindLong(1, identifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(3, surname);
        }
 
        Long grade = entity.getGrade();
        if (grade != null) {
            stmt.bindLong(4, grade);
        }
 
        Long userFeedID = entity.getUserFeedID();
        if (userFeedID != null) {
            stmt.bindLong(5, userFeedID);
        }
    }

    /**
     * The base attach runs first; after it, the entity is also given this DAO's session.
     */
    @Override
    protected void attachEntity(Child entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the first CHILD column in the row. It is 0 for a plain query and
        // larger when these columns follow another table's columns in a joined select.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Child readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order. Each column is null-checked, so an
        // SQL NULL becomes a Java null rather than 0 from getLong.
        Child entity = new Child( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // surname
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // grade
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // userFeedID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Child entity, int offset) {
        // Overwrites every field of an existing Child with the row's values, the key included, so
        // any unsaved changes to that object are lost.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSurname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrade(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserFeedID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Child entity, long rowId) {
        // For an insert with a null identifier, SQLite picks the rowid, say 7. This method writes
        // 7 back into the entity and returns it as the key the base class uses from then on.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Child entity) {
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
        // Returning true lets the base class update and refresh existing Child rows in place.
        return true;
    }

}
