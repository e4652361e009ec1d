/*
 * Maps Feed objects to the ten-column FEED table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, and bindValues writes an entity's fields into a compiled statement.
 * The two readEntity forms and readKey turn cursor rows back into objects, and all of them rely on
 * the column order fixed by the Properties ordinals. Boolean fields have no SQL type of their own,
 * so they are stored as INTEGER 1 or 0, and NULL when unset. After an insert the generated row id
 * is written back into the entity, and attached entities receive this DAO's session.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Feed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FEED".
*/
public class FeedDao extends AbstractDao<Feed, Long> {

    public static final String TABLENAME = "FEED";

    /**
     * Properties of entity Feed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 fix each field's column position. Changing one means changing
         * createTable, bindValues and both readEntity methods together.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property ImageURL = new Property(3, String.class, "imageURL", false, "IMAGE_URL");
        /**
         * Boolean is the Java type; the column itself is INTEGER holding 1, 0 or NULL.
         */
        public final static Property Secure = new Property(4, Boolean.class, "secure", false, "SECURE");
        public final static Property Lang = new Property(5, String.class, "lang", false, "LANG");
        /**
         * This field is an Integer in Java and an INTEGER column, bound with bindLong and read
         * back with getInt.
         */
        public final static Property DefaultLang = new Property(6, Integer.class, "defaultLang", false, "DEFAULT_LANG");
        public final static Property CountryId = new Property(7, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property ProvinceId = new Property(8, Long.class, "provinceId", false, "PROVINCE_ID");
        public final static Property Selected = new Property(9, Boolean.class, "selected", false, "SELECTED");
    };

    /**
     * Handed to every Feed that this DAO attaches, in attachEntity.
     */
    private DaoSession daoSession;

    public FeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SECURE and SELECTED are declared INTEGER because SQLite has no boolean type. Unlike the
        // link tables, no index is created here. IDENTIFIER as INTEGER PRIMARY KEY takes SQLite's
        // row id when it is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'FEED' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'TOKEN' TEXT," + // 2: token
                "'IMAGE_URL' TEXT," + // 3: imageURL
                "'SECURE' INTEGER," + // 4: secure
                "'LANG' TEXT," + // 5: lang
                "'DEFAULT_LANG' INTEGER," + // 6: defaultLang
                "'COUNTRY_ID' INTEGER," + // 7: countryId
                "'PROVINCE_ID' INTEGER," + // 8: provinceId
                "'SELECTED' INTEGER);"); // 9: selected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Feed entity) {
        // Unbound parameters are NULL, so clearing first keeps a null field from inheriting a
        // value bound earlier on this statement.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Each parameter index is one more than the ordinal: identifier, ordinal 0, binds to
            // parameter 1.
            stmt.bindLong(1, identifier);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(4, imageURL);
        }
 
        Boolean secure = entity.getSecure();
        if (secure != null) {
            // true is written as 1 and false as 0. A null Boolean is left unbound and stored as
            // NULL, which gives three states.
            stmt.bindLong(5, secure ? 1L: 0L);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(6, lang);
        }
 
        Integer defaultLang = entity.getDefaultLang();
        if (defaultLang != null) {
            // DEFAULT_LANG is ordinal 6, so it binds to parameter 7; bindLong widens the Integer
            // without loss.
            stmt.bindLong(7, defaultLang);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(8, countryId);
        }
 
        Long provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(9, provinceId);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            // The last column, ordinal 9, binds to parameter 10.
            stmt.bindLong(10, selected ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Feed entity) {
        super.attachEntity(entity);
        // Lets the attached entity reach the session it belongs to.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when IDENTIFIER is NULL, rather than getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feed readEntity(Cursor cursor, int offset) {
        // Arguments follow Properties order, and each column is checked with isNull first because
        // getLong, getInt and getShort return 0 for NULL. Booleans are read as getShort != 0, so 1
        // gives true, 0 gives false, and any other nonzero value also gives true.
        Feed entity = new Feed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageURL
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // secure
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lang
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // defaultLang
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // countryId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // provinceId
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // selected
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feed entity, int offset) {
        // Uses the same mapping but fills an existing Feed, so an object already held can be
        // refreshed in place.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The same boolean rule applies: any nonzero SECURE reads as true, and NULL stays null.
        entity.setSecure(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLang(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDefaultLang(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCountryId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setProvinceId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSelected(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Feed entity, long rowId) {
        // For example, an insert that leaves identifier null and gets row id 12 sets identifier to
        // 12 and returns 12 as the key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feed entity) {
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
        // Returning true makes the base class write the new row id back through
        // updateKeyAfterInsert after inserting.
        return true;
    }

}
