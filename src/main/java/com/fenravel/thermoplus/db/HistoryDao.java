/*
 * Maps History objects to rows of the HISTORY table for greenDAO, and rows back to History
 * objects. The column order is fixed by the Properties indices 0 to 5, and createTable, both
 * bindValues methods and both readEntity methods follow that same order. Statement parameters are
 * numbered one above the matching cursor offsets. After an insert, the generated row id is written
 * back into the entity. Each attached entity is given the DAO session so that
 * History.getRemarkImgs can reach RemarkImgDao. Only the key and the remark may be null; the other
 * four columns are NOT NULL primitives.
 */
package com.fenravel.thermoplus.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenravel.thermoplus.entity.History;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY".
*/
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the primary key, stored in column _id. Each property's index must equal the
         * cursor offset that readEntity reads it from.
         */
        public final static Property HistoryID = new Property(0, Long.class, "historyID", true, "_id");
        public final static Property SessionID = new Property(1, long.class, "sessionID", false, "SESSION_ID");
        public final static Property Temp = new Property(2, float.class, "temp", false, "TEMP");
        public final static Property Humidity = new Property(3, float.class, "humidity", false, "HUMIDITY");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
    }

    /**
     * Kept only so attachEntity can hand it to each loaded or inserted History. It stays null when
     * the one-argument constructor was used.
     */
    private DaoSession daoSession;


    /**
     * With this constructor daoSession is never set, so attached entities get a null session and
     * their getRemarkImgs throws DaoException.
     */
    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on a table that already exists, so it
        // can be run again without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row for a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: historyID
                "\"SESSION_ID\" INTEGER NOT NULL ," + // 1: sessionID
                "\"TEMP\" REAL NOT NULL ," + // 2: temp
                "\"HUMIDITY\" REAL NOT NULL ," + // 3: humidity
                "\"TIME\" INTEGER NOT NULL ," + // 4: time
                "\"REMARK\" TEXT);"); // 5: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // The statement is reused across entities. Clearing first means a null key or remark stays
        // unbound and is stored as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long historyID = entity.getHistoryID();
        if (historyID != null) {
            // When historyID is null the parameter is left unbound, so SQLite assigns the next row
            // id itself.
            stmt.bindLong(1, historyID);
        }
        // Parameter numbers are 1-based and the cursor offsets are 0-based: sessionID at offset 1
        // is bound as parameter 2.
        stmt.bindLong(2, entity.getSessionID());
        // The float is widened to double for binding; readEntity narrows it back with getFloat.
        stmt.bindDouble(3, entity.getTemp());
        stmt.bindDouble(4, entity.getHumidity());
        stmt.bindLong(5, entity.getTime());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        // Same bindings as the DatabaseStatement variant, for a plain SQLiteStatement; the two
        // must be changed together.
        stmt.clearBindings();
 
        Long historyID = entity.getHistoryID();
        if (historyID != null) {
            stmt.bindLong(1, historyID);
        }
        stmt.bindLong(2, entity.getSessionID());
        stmt.bindDouble(3, entity.getTemp());
        stmt.bindDouble(4, entity.getHumidity());
        stmt.bindLong(5, entity.getTime());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
    }

    @Override
    protected final void attachEntity(History entity) {
        super.attachEntity(entity);
        // Passes the session on so the entity can resolve its remark pictures; the value is null
        // if this DAO was built without one.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row where the HISTORY columns do not start at
        // column 0; a plain query passes 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Arguments follow the order of History's six-parameter constructor, which matches the
        // column order.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // historyID
            cursor.getLong(offset + 1), // sessionID
            cursor.getFloat(offset + 2), // temp
            cursor.getFloat(offset + 3), // humidity
            cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // remark
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Refills an existing object in place, using the same offsets and null handling as the
        // method above.
        entity.setHistoryID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionID(cursor.getLong(offset + 1));
        entity.setTemp(cursor.getFloat(offset + 2));
        entity.setHumidity(cursor.getFloat(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // The row id returned by the insert becomes the entity's key, so a later update or delete
        // finds the row: an insert returning 42 sets historyID to 42.
        entity.setHistoryID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(History entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getHistoryID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(History entity) {
        // Unlike getKey, this expects a non-null entity; a History that has not been inserted yet
        // has no key.
        return entity.getHistoryID() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
