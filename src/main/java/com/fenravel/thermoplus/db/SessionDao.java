/*
 * Maps Session objects to rows of the SESSION table for greenDAO, across sixteen columns: an
 * auto-assigned _id, timestamps and integer codes stored as INTEGER, float readings and preset
 * limits stored as REAL, and three nullable TEXT columns. createTable and dropTable manage the
 * schema, the two bindValues overloads write an entity into an insert or update statement, and
 * readEntity and readKey read it back from a cursor. Column order has to stay the same in the
 * CREATE statement, the Properties ordinals, the bind indexes (ordinal plus one) and the cursor
 * offsets, or values land in the wrong columns.
 */
package com.fenravel.thermoplus.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenravel.thermoplus.entity.Session;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SESSION".
*/
public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "SESSION";

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; its Long type allows null so a new entity can
         * be inserted before it has an id.
         */
        public final static Property SessionID = new Property(0, Long.class, "sessionID", true, "_id");
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        /**
         * float fields live in REAL columns: bindValues widens them to double and readEntity
         * narrows back with getFloat, which restores the same float.
         */
        public final static Property Highest = new Property(2, float.class, "highest", false, "HIGHEST");
        public final static Property HighestTime = new Property(3, long.class, "highestTime", false, "HIGHEST_TIME");
        public final static Property Lowest = new Property(4, float.class, "lowest", false, "LOWEST");
        public final static Property LowestTime = new Property(5, long.class, "lowestTime", false, "LOWEST_TIME");
        public final static Property TempType = new Property(6, int.class, "tempType", false, "TEMP_TYPE");
        public final static Property DeviceName = new Property(7, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceLocation = new Property(8, String.class, "deviceLocation", false, "DEVICE_LOCATION");
        public final static Property PresetHighest = new Property(9, float.class, "presetHighest", false, "PRESET_HIGHEST");
        public final static Property PresetLowest = new Property(10, float.class, "presetLowest", false, "PRESET_LOWEST");
        public final static Property DeviceType = new Property(11, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property HumidityType = new Property(12, int.class, "humidityType", false, "HUMIDITY_TYPE");
        public final static Property PresetHighestHumidity = new Property(13, float.class, "presetHighestHumidity", false, "PRESET_HIGHEST_HUMIDITY");
        /**
         * Ordinal 14 and column PRESET_LOWEST_HUMIDITY are what the SQL and cursor code rely on;
         * the field-name string keeps its upper-case first letter as written.
         */
        public final static Property PresetLowestHumidity = new Property(14, float.class, "PresetLowestHumidity", false, "PRESET_LOWEST_HUMIDITY");
        /**
         * Last ordinal, 15, so it binds at index 16 and is read from offset + 15.
         */
        public final static Property ImgName = new Property(15, String.class, "imgName", false, "IMG_NAME");
    }


    public SessionDao(DaoConfig config) {
        super(config);
    }
    
    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and can run
        // against a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, DEVICE_NAME, DEVICE_LOCATION and IMG_NAME accept NULL; every other column is
        // NOT NULL, which matches their primitive fields being bound and read without null checks.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: sessionID
                "\"START_TIME\" INTEGER NOT NULL ," + // 1: startTime
                "\"HIGHEST\" REAL NOT NULL ," + // 2: highest
                "\"HIGHEST_TIME\" INTEGER NOT NULL ," + // 3: highestTime
                "\"LOWEST\" REAL NOT NULL ," + // 4: lowest
                "\"LOWEST_TIME\" INTEGER NOT NULL ," + // 5: lowestTime
                "\"TEMP_TYPE\" INTEGER NOT NULL ," + // 6: tempType
                "\"DEVICE_NAME\" TEXT," + // 7: deviceName
                "\"DEVICE_LOCATION\" TEXT," + // 8: deviceLocation
                "\"PRESET_HIGHEST\" REAL NOT NULL ," + // 9: presetHighest
                "\"PRESET_LOWEST\" REAL NOT NULL ," + // 10: presetLowest
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 11: deviceType
                "\"HUMIDITY_TYPE\" INTEGER NOT NULL ," + // 12: humidityType
                "\"PRESET_HIGHEST_HUMIDITY\" REAL NOT NULL ," + // 13: presetHighestHumidity
                "\"PRESET_LOWEST_HUMIDITY\" REAL NOT NULL ," + // 14: PresetLowestHumidity
                "\"IMG_NAME\" TEXT);"); // 15: imgName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; true turns
        // that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Session entity) {
        // Clearing matters because the statement is reused: skipped null strings would otherwise
        // keep the previous entity's values instead of NULL.
        stmt.clearBindings();
 
        Long sessionID = entity.getSessionID();
        if (sessionID != null) {
            // A null id leaves _id unbound so SQLite assigns a row id; updateKeyAfterInsert later
            // stores it on the entity.
            stmt.bindLong(1, sessionID);
        }
        stmt.bindLong(2, entity.getStartTime());
        // A float such as 36.5f widens exactly to 36.5 for bindDouble.
        stmt.bindDouble(3, entity.getHighest());
        stmt.bindLong(4, entity.getHighestTime());
        stmt.bindDouble(5, entity.getLowest());
        stmt.bindLong(6, entity.getLowestTime());
        // int codes go through bindLong, widening to long without loss.
        stmt.bindLong(7, entity.getTempType());
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            // A null name is skipped, so the cleared parameter stores NULL in the row.
            stmt.bindString(8, deviceName);
        }
 
        String deviceLocation = entity.getDeviceLocation();
        if (deviceLocation != null) {
            stmt.bindString(9, deviceLocation);
        }
        stmt.bindDouble(10, entity.getPresetHighest());
        stmt.bindDouble(11, entity.getPresetLowest());
        stmt.bindLong(12, entity.getDeviceType());
        stmt.bindLong(13, entity.getHumidityType());
        stmt.bindDouble(14, entity.getPresetHighestHumidity());
        stmt.bindDouble(15, entity.getPresetLowestHumidity());
 
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(16, imgName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Session entity) {
        // Same column-to-index mapping as the DatabaseStatement overload, for a plain
        // SQLiteStatement; the two must change together.
        stmt.clearBindings();
 
        Long sessionID = entity.getSessionID();
        if (sessionID != null) {
            stmt.bindLong(1, sessionID);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindDouble(3, entity.getHighest());
        stmt.bindLong(4, entity.getHighestTime());
        stmt.bindDouble(5, entity.getLowest());
        stmt.bindLong(6, entity.getLowestTime());
        stmt.bindLong(7, entity.getTempType());
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(8, deviceName);
        }
 
        String deviceLocation = entity.getDeviceLocation();
        if (deviceLocation != null) {
            stmt.bindString(9, deviceLocation);
        }
        stmt.bindDouble(10, entity.getPresetHighest());
        stmt.bindDouble(11, entity.getPresetLowest());
        stmt.bindLong(12, entity.getDeviceType());
        stmt.bindLong(13, entity.getHumidityType());
        stmt.bindDouble(14, entity.getPresetHighestHumidity());
        stmt.bindDouble(15, entity.getPresetLowestHumidity());
 
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(16, imgName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so columns of other data
        // can come first; offset 0 reads _id from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; only the nullable columns 0, 7, 8 and 15 are checked with
        // isNull, and the NOT NULL ones are read directly.
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // sessionID
            cursor.getLong(offset + 1), // startTime
            cursor.getFloat(offset + 2), // highest
            cursor.getLong(offset + 3), // highestTime
            cursor.getFloat(offset + 4), // lowest
            cursor.getLong(offset + 5), // lowestTime
            cursor.getInt(offset + 6), // tempType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // deviceName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // deviceLocation
            cursor.getFloat(offset + 9), // presetHighest
            cursor.getFloat(offset + 10), // presetLowest
            cursor.getInt(offset + 11), // deviceType
            cursor.getInt(offset + 12), // humidityType
            cursor.getFloat(offset + 13), // presetHighestHumidity
            cursor.getFloat(offset + 14), // PresetLowestHumidity
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // imgName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        // Overwrites every field of an existing entity from the row instead of creating a new
        // object.
        entity.setSessionID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setHighest(cursor.getFloat(offset + 2));
        entity.setHighestTime(cursor.getLong(offset + 3));
        entity.setLowest(cursor.getFloat(offset + 4));
        entity.setLowestTime(cursor.getLong(offset + 5));
        entity.setTempType(cursor.getInt(offset + 6));
        entity.setDeviceName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPresetHighest(cursor.getFloat(offset + 9));
        entity.setPresetLowest(cursor.getFloat(offset + 10));
        entity.setDeviceType(cursor.getInt(offset + 11));
        entity.setHumidityType(cursor.getInt(offset + 12));
        entity.setPresetHighestHumidity(cursor.getFloat(offset + 13));
        entity.setPresetLowestHumidity(cursor.getFloat(offset + 14));
        entity.setImgName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Session entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setSessionID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Session entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getSessionID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Session entity) {
        return entity.getSessionID() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao it may set fields on existing entities, such as the key
        // written by updateKeyAfterInsert.
        return true;
    }
    
}
