/*
 * Maps Contact objects to rows of the CONTACT table for greenDAO's AbstractDao, which calls these
 * overrides when it writes, reads or refreshes a Contact. Six columns, identifier through order,
 * share one ordering across the Properties ordinals, the create statement, the 1-based bind
 * indices and the cursor offsets, so all of them change together. Unlike ChildDao, this DAO keeps
 * no session field and does not override attachEntity, so Contact objects are attached only by the
 * base class.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Contact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTACT".
*/
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * Matches the quoted table name used in the create and drop statements.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 double as cursor offsets, and only Identifier is flagged as the primary
         * key.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(2, String.class, "details", false, "DETAILS");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        /**
         * The Java type is Integer while the column is INTEGER. bindValues widens the value to
         * long, and both readEntity overloads read it back with getInt.
         */
        public final static Property Order = new Property(5, Integer.class, "order", false, "ORDER");
    };

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so an existing CONTACT table is left as it is; false makes the
        // statement fail if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is wrapped in single quotes. SQLite takes a quoted keyword as an identifier
        // where a string is not allowed, and that is what lets ORDER work as a column name here.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'DETAILS' TEXT," + // 2: details
                "'PHONE' TEXT," + // 3: phone
                "'EMAIL' TEXT," + // 4: email
                "'ORDER' INTEGER);"); // 5: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The statement is reused across entities, so this reset makes each null field below go in
        // as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind index equals ordinal plus one: identifier at 0 binds at 1, and email at 4 binds
            // at 5. A null identifier stays NULL, and SQLite then assigns a rowid to the primary
            // key column.
            stmt.bindLong(1, identifier);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(3, details);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            // bindLong accepts the Integer through unboxing and widening, so an order of 3 is
            // stored as the integer 3.
            stmt.bindLong(6, order);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where the CONTACT columns start in the row. It is 0 for a plain query and
        // further right when these columns follow others in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Each one is null-checked first, because getString
        // would give null but getLong and getInt would give 0 for an SQL NULL.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // details
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // order
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Used when refreshing an existing Contact. Every field is replaced, including the key, so
        // local unsaved edits are discarded.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDetails(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // After an insert with no identifier, SQLite's new rowid, say 12, is written into the
        // entity and returned as its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null entity has no key, so null comes back instead of an exception.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true tells the base class that Contact rows can be updated and refreshed in place.
        return true;
    }

}
