/*
 * Maps Device objects to rows of the DEVICE table for greenDAO. Properties gives each field an
 * ordinal that fixes its place everywhere: the column order in createTable, the bind index
 * (ordinal + 1) in both bindValues overloads, and the cursor column (offset + ordinal) in both
 * readEntity methods. Adding or reordering a field means changing all five places together. The
 * nullable Long id is the AUTOINCREMENT key; it is read back after insert and drives getKey and
 * hasKey.
 */
package com.fenravel.thermoplus.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenravel.thermoplus.entity.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * Name used by greenDAO when it builds SQL for this DAO; createTable and dropTable spell the
     * same name inline.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; only Id
         * is the key, stored in column _id. For example Position has ordinal 5, so it binds at
         * index 6 and reads from offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceMac = new Property(1, String.class, "deviceMac", false, "DEVICE_MAC");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property LocationID = new Property(3, long.class, "locationID", false, "LOCATION_ID");
        public final static Property DeviceType = new Property(4, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property Position = new Property(5, long.class, "position", false, "POSITION");
        public final static Property SessionID = new Property(6, long.class, "sessionID", false, "SESSION_ID");
        public final static Property ImgName = new Property(7, String.class, "imgName", false, "IMG_NAME");
        public final static Property StartTime = new Property(8, long.class, "startTime", false, "START_TIME");
        public final static Property ExpiredTime = new Property(9, int.class, "expiredTime", false, "EXPIRED_TIME");
        public final static Property HighestTemp = new Property(10, float.class, "highestTemp", false, "HIGHEST_TEMP");
        public final static Property HighestTempTime = new Property(11, long.class, "highestTempTime", false, "HIGHEST_TEMP_TIME");
        public final static Property LowestTemp = new Property(12, float.class, "lowestTemp", false, "LOWEST_TEMP");
        public final static Property LowestTempTime = new Property(13, long.class, "lowestTempTime", false, "LOWEST_TEMP_TIME");
        public final static Property RecentTemp = new Property(14, float.class, "recentTemp", false, "RECENT_TEMP");
        public final static Property RecentHumidity = new Property(15, float.class, "recentHumidity", false, "RECENT_HUMIDITY");
        public final static Property RecentTempTime = new Property(16, long.class, "recentTempTime", false, "RECENT_TEMP_TIME");
        public final static Property Battery = new Property(17, int.class, "battery", false, "BATTERY");
        public final static Property Signal = new Property(18, int.class, "signal", false, "SIGNAL");
        public final static Property TempType = new Property(19, int.class, "tempType", false, "TEMP_TYPE");
        public final static Property PresetHighest = new Property(20, float.class, "presetHighest", false, "PRESET_HIGHEST");
        public final static Property PresetLowest = new Property(21, float.class, "presetLowest", false, "PRESET_LOWEST");
        public final static Property HumidityType = new Property(22, int.class, "humidityType", false, "HUMIDITY_TYPE");
        public final static Property PresetHighestHumidity = new Property(23, float.class, "presetHighestHumidity", false, "PRESET_HIGHEST_HUMIDITY");
        public final static Property PresetLowestHumidity = new Property(24, float.class, "presetLowestHumidity", false, "PRESET_LOWEST_HUMIDITY");
    }


    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three String fields and id may be NULL; every primitive field is NOT NULL, matching
        // readEntity, which checks isNull only for those four columns.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_MAC\" TEXT ," + // 1: deviceMac
                "\"NAME\" TEXT ," + // 2: name
                "\"LOCATION_ID\" INTEGER NOT NULL ," + // 3: locationID
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 4: deviceType
                "\"POSITION\" INTEGER NOT NULL ," + // 5: position
                "\"SESSION_ID\" INTEGER NOT NULL ," + // 6: sessionID
                "\"IMG_NAME\" TEXT ," + // 7: imgName
                "\"START_TIME\" INTEGER NOT NULL ," + // 8: startTime
                "\"EXPIRED_TIME\" INTEGER NOT NULL ," + // 9: expiredTime
                "\"HIGHEST_TEMP\" REAL NOT NULL ," + // 10: highestTemp
                "\"HIGHEST_TEMP_TIME\" INTEGER NOT NULL ," + // 11: highestTempTime
                "\"LOWEST_TEMP\" REAL NOT NULL ," + // 12: lowestTemp
                "\"LOWEST_TEMP_TIME\" INTEGER NOT NULL ," + // 13: lowestTempTime
                "\"RECENT_TEMP\" REAL NOT NULL ," + // 14: recentTemp
                "\"RECENT_HUMIDITY\" REAL NOT NULL ," + // 15: recentHumidity
                "\"RECENT_TEMP_TIME\" INTEGER NOT NULL ," + // 16: recentTempTime
                "\"BATTERY\" INTEGER NOT NULL ," + // 17: battery
                "\"SIGNAL\" INTEGER NOT NULL ," + // 18: signal
                "\"TEMP_TYPE\" INTEGER NOT NULL ," + // 19: tempType
                "\"PRESET_HIGHEST\" REAL NOT NULL ," + // 20: presetHighest
                "\"PRESET_LOWEST\" REAL NOT NULL ," + // 21: presetLowest
                "\"HUMIDITY_TYPE\" INTEGER NOT NULL ," + // 22: humidityType
                "\"PRESET_HIGHEST_HUMIDITY\" REAL NOT NULL ," + // 23: presetHighestHumidity
                "\"PRESET_LOWEST_HUMIDITY\" REAL NOT NULL);"); // 24: presetLowestHumidity
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // Clearing first matters because the statement is reused: a null field is simply not
        // bound, and SQLite treats an unbound parameter as NULL, so an old value must not linger.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With id null on insert, _id stays NULL and AUTOINCREMENT assigns the next row ID.
            stmt.bindLong(1, id);
        }
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(2, deviceMac);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getLocationID());
        stmt.bindLong(5, entity.getDeviceType());
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getSessionID());
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(8, imgName);
        }
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getExpiredTime());
        // Float fields are widened to double for REAL columns; readEntity narrows them back with
        // getFloat.
        stmt.bindDouble(11, entity.getHighestTemp());
        stmt.bindLong(12, entity.getHighestTempTime());
        stmt.bindDouble(13, entity.getLowestTemp());
        stmt.bindLong(14, entity.getLowestTempTime());
        stmt.bindDouble(15, entity.getRecentTemp());
        stmt.bindDouble(16, entity.getRecentHumidity());
        stmt.bindLong(17, entity.getRecentTempTime());
        stmt.bindLong(18, entity.getBattery());
        stmt.bindLong(19, entity.getSignal());
        stmt.bindLong(20, entity.getTempType());
        stmt.bindDouble(21, entity.getPresetHighest());
        stmt.bindDouble(22, entity.getPresetLowest());
        stmt.bindLong(23, entity.getHumidityType());
        stmt.bindDouble(24, entity.getPresetHighestHumidity());
        stmt.bindDouble(25, entity.getPresetLowestHumidity());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        // Same bindings as the DatabaseStatement overload, in the same order; the two must change
        // together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(2, deviceMac);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getLocationID());
        stmt.bindLong(5, entity.getDeviceType());
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getSessionID());
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(8, imgName);
        }
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getExpiredTime());
        stmt.bindDouble(11, entity.getHighestTemp());
        stmt.bindLong(12, entity.getHighestTempTime());
        stmt.bindDouble(13, entity.getLowestTemp());
        stmt.bindLong(14, entity.getLowestTempTime());
        stmt.bindDouble(15, entity.getRecentTemp());
        stmt.bindDouble(16, entity.getRecentHumidity());
        stmt.bindLong(17, entity.getRecentTempTime());
        stmt.bindLong(18, entity.getBattery());
        stmt.bindLong(19, entity.getSignal());
        stmt.bindLong(20, entity.getTempType());
        stmt.bindDouble(21, entity.getPresetHighest());
        stmt.bindDouble(22, entity.getPresetLowest());
        stmt.bindLong(23, entity.getHumidityType());
        stmt.bindDouble(24, entity.getPresetHighestHumidity());
        stmt.bindDouble(25, entity.getPresetLowestHumidity());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the row's first column; offset lets this entity's columns start
        // anywhere in a wider cursor, such as one joining other tables.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Builds a new Device from the constructor, whose argument order must follow the ordinals;
        // a NULL column gives null only for id, deviceMac, name and imgName.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceMac
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getLong(offset + 3), // locationID
            cursor.getInt(offset + 4), // deviceType
            cursor.getLong(offset + 5), // position
            cursor.getLong(offset + 6), // sessionID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imgName
            cursor.getLong(offset + 8), // startTime
            cursor.getInt(offset + 9), // expiredTime
            cursor.getFloat(offset + 10), // highestTemp
            cursor.getLong(offset + 11), // highestTempTime
            cursor.getFloat(offset + 12), // lowestTemp
            cursor.getLong(offset + 13), // lowestTempTime
            cursor.getFloat(offset + 14), // recentTemp
            cursor.getFloat(offset + 15), // recentHumidity
            cursor.getLong(offset + 16), // recentTempTime
            cursor.getInt(offset + 17), // battery
            cursor.getInt(offset + 18), // signal
            cursor.getInt(offset + 19), // tempType
            cursor.getFloat(offset + 20), // presetHighest
            cursor.getFloat(offset + 21), // presetLowest
            cursor.getInt(offset + 22), // humidityType
            cursor.getFloat(offset + 23), // presetHighestHumidity
            cursor.getFloat(offset + 24) // presetLowestHumidity
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Fills an existing Device instead of making a new one, so a cached instance can be
        // refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocationID(cursor.getLong(offset + 3));
        entity.setDeviceType(cursor.getInt(offset + 4));
        entity.setPosition(cursor.getLong(offset + 5));
        entity.setSessionID(cursor.getLong(offset + 6));
        entity.setImgName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartTime(cursor.getLong(offset + 8));
        entity.setExpiredTime(cursor.getInt(offset + 9));
        entity.setHighestTemp(cursor.getFloat(offset + 10));
        entity.setHighestTempTime(cursor.getLong(offset + 11));
        entity.setLowestTemp(cursor.getFloat(offset + 12));
        entity.setLowestTempTime(cursor.getLong(offset + 13));
        entity.setRecentTemp(cursor.getFloat(offset + 14));
        entity.setRecentHumidity(cursor.getFloat(offset + 15));
        entity.setRecentTempTime(cursor.getLong(offset + 16));
        entity.setBattery(cursor.getInt(offset + 17));
        entity.setSignal(cursor.getInt(offset + 18));
        entity.setTempType(cursor.getInt(offset + 19));
        entity.setPresetHighest(cursor.getFloat(offset + 20));
        entity.setPresetLowest(cursor.getFloat(offset + 21));
        entity.setHumidityType(cursor.getInt(offset + 22));
        entity.setPresetHighestHumidity(cursor.getFloat(offset + 23));
        entity.setPresetLowestHumidity(cursor.getFloat(offset + 24));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        // Stores the new row ID in the entity, so later update or delete calls on the same object
        // target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
        // A null entity gives a null key here.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Device entity) {
        // Unlike getKey, this reads entity directly, so entity must not be null.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO run update statements for Device rows.
        return true;
    }
    
}
