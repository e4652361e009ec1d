/*
 * Maps Region objects to rows of the REGION table through greenDAO's AbstractDao, which calls the
 * overridden hooks: bindValues writes an entity's fields into an insert or update statement,
 * readEntity and readKey turn a cursor row back into fields, and updateKeyAfterInsert stores the
 * row id SQLite assigned. The column order used by Properties, createTable, bindValues and
 * readEntity must stay the same in all four places. Regions of one country are fetched through a
 * COUNTRY_ID query that is built once and then shared.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Region;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "REGION".
*/
public class RegionDao extends AbstractDao<Region, Long> {

    public static final String TABLENAME = "REGION";

    /**
     * Properties of entity Region.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: it equals the cursor index read
         * in readEntity and is one less than the statement index bound in bindValues. The true
         * flag on Id marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CountryId = new Property(2, Long.class, "countryId", false, "COUNTRY_ID");
    };

    /**
     * Built lazily on first use by _queryCountry_RegionList and reused afterwards; the build is
     * guarded by synchronizing on this DAO.
     */
    private Query<Region> country_RegionListQuery;

    public RegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so an insert with a
        // null id gets a fresh rowid, for example 1 in an empty table.
        db.execSQL("CREATE TABLE " + constraint + "'REGION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'COUNTRY_ID' INTEGER);"); // 2: countryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REGION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Region entity) {
        // The statement is reused between entities, so clearing comes first: without it a null
        // field would keep the value bound for the previous entity instead of being written as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(3, countryId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Region readEntity(Cursor cursor, int offset) {
        Region entity = new Region( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // countryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Region entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Region entity, long rowId) {
        // rowId is the value SQLite returned for the insert; writing it back means a Region
        // inserted with a null id carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Region entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "regionList" to-many relationship of Country. */
    public List<Region> _queryCountry_RegionList(Long countryId) {
        // Only the one-time build is synchronized, so two threads arriving together still create
        // just one shared query.
        synchronized (this) {
            if (country_RegionListQuery == null) {
                QueryBuilder<Region> queryBuilder = queryBuilder();
                // eq(null) only reserves the placeholder; the real country id is filled in on each
                // call by setParameter(0, ...).
                queryBuilder.where(Properties.CountryId.eq(null));
                country_RegionListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by the calling thread, so setting its
        // parameter here does not disturb other threads using the shared query.
        Query<Region> query = country_RegionListQuery.forCurrentThread();
        query.setParameter(0, countryId);
        return query.list();
    }

}
