/*
 * Maps Location objects to the two-column LOCATION table for greenDAO: an autoincrement key and a
 * name that must be unique. Statements are bound in the Properties order, with parameter numbers
 * one above the cursor offsets used when reading rows back. After an insert, the new row id is
 * written back into the entity. Unlike HistoryDao, it neither keeps the session nor attaches it to
 * entities.
 */
package com.fenravel.thermoplus.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenravel.thermoplus.entity.Location;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCATION".
*/
public class LocationDao extends AbstractDao<Location, Long> {

    public static final String TABLENAME = "LOCATION";

    /**
     * Properties of entity Location.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the key in column _id; each index must equal the cursor offset readEntity
         * uses.
         */
        public final static Property LocationID = new Property(0, Long.class, "locationID", true, "_id");
        public final static Property LocationName = new Property(1, String.class, "locationName", false, "LOCATION_NAME");
    }


    public LocationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to AbstractDao only; entities loaded here receive no session of their own.
     */
    public LocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, re-running against an existing table is a no-op instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE on LOCATION_NAME makes inserting a second row with an existing name fail with a
        // constraint error. SQLite treats NULLs as distinct here, so several rows may have a null
        // name.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: locationID
                "\"LOCATION_NAME\" TEXT UNIQUE );"); // 1: locationName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Location entity) {
        // The statement is reused, so bindings are cleared first; a null name then stays unbound
        // and is stored as NULL.
        stmt.clearBindings();
 
        Long locationID = entity.getLocationID();
        if (locationID != null) {
            // An unbound key lets SQLite pick the next id on insert.
            stmt.bindLong(1, locationID);
        }
 
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(2, locationName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Location entity) {
        // Mirrors the DatabaseStatement variant for a plain SQLiteStatement; keep the two
        // identical.
        stmt.clearBindings();
 
        Long locationID = entity.getLocationID();
        if (locationID != null) {
            stmt.bindLong(1, locationID);
        }
 
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(2, locationName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows reading from a row where these columns start later; plain queries pass
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Location readEntity(Cursor cursor, int offset) {
        // Both columns can be NULL, so each is checked before reading.
        Location entity = new Location( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // locationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // locationName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        // Refills an existing entity with the same offsets and null checks as the method above.
        entity.setLocationID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Location entity, long rowId) {
        // The inserted row's id becomes the key: an insert returning 7 sets locationID to 7.
        entity.setLocationID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Location entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getLocationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Location entity) {
        // Expects a non-null entity; an entity that has not been inserted has a null id.
        return entity.getLocationID() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
