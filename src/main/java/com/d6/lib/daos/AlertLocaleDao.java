/*
 * Maps AlertLocale rows, one title per alert and language, to the ALERT_LOCALE table through
 * greenDAO's AbstractDao. Column positions 0 to 3 (IDENTIFIER, ALERT_ID, LANG, TITLE) are shared
 * by the Properties ordinals, the bind indices one higher and the cursor offsets.
 * _queryAlert_AlertLocaleList loads every locale row whose ALERT_ID equals a given alert
 * identifier, reusing one compiled query.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.AlertLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "ALERT_LOCALE".
*/
public class AlertLocaleDao extends AbstractDao<AlertLocale, Long> {

    public static final String TABLENAME = "ALERT_LOCALE";

    /**
     * Properties of entity AlertLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property AlertId = new Property(1, Long.class, "alertId", false, "ALERT_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Built lazily on first use, then reused for every alert identifier.
     */
    private Query<AlertLocale> alert_AlertLocaleListQuery;

    public AlertLocaleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike AlertDao and ChannelDao, this class keeps no session and does not override
     * attachEntity.
     */
    public AlertLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index allows at most one row per ALERT_ID and LANG pair, so inserting a
        // second title for the same alert and language fails with a constraint error. SQLite
        // treats NULLs as distinct in such an index, so rows with a null alert or language are not
        // limited.
        db.execSQL("CREATE TABLE " + constraint + "'ALERT_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'ALERT_ID' INTEGER," + // 1: alertId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ALERT_LOCALE_ALERT_ID_LANG ON ALERT_LOCALE" +
                " (ALERT_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALERT_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlertLocale entity) {
        // Clearing first means any null field, including a null identifier that lets SQLite choose
        // the row id, is bound as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long alertId = entity.getAlertId();
        if (alertId != null) {
            stmt.bindLong(2, alertId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer language code is stored through bindLong and read back with getInt.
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AlertLocale readEntity(Cursor cursor, int offset) {
        AlertLocale entity = new AlertLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // alertId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlertLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlertId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AlertLocale entity, long rowId) {
        // Copies the row id of a new insert into the entity's identifier and returns it as the
        // key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AlertLocale entity) {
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
    
    /** Internal query to resolve the "alertLocaleList" to-many relationship of Alert. */
    public List<AlertLocale> _queryAlert_AlertLocaleList(Long alertId) {
        // The lock only guards building the shared query once. The null in eq is a placeholder
        // that setParameter replaces.
        synchronized (this) {
            if (alert_AlertLocaleListQuery == null) {
                QueryBuilder<AlertLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.AlertId.eq(null));
                alert_AlertLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 here
        // does not disturb a call running on another thread.
        Query<AlertLocale> query = alert_AlertLocaleListQuery.forCurrentThread();
        query.setParameter(0, alertId);
        return query.list();
    }

}
