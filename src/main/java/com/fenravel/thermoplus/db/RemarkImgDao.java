/*
 * Maps RemarkImg objects to rows of the REMARK_IMG table for greenDAO. createTable and dropTable
 * manage the schema, the bindValues overloads write an entity into a statement, and readEntity and
 * readKey rebuild it from a cursor. Column positions agree across the CREATE statement, the
 * Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets, so a column
 * change must touch all of them. _queryHistory_RemarkImgs lists the rows with a given HISTORY_ID
 * through one cached query.
 */
package com.fenravel.thermoplus.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenravel.thermoplus.entity.RemarkImg;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "REMARK_IMG".
*/
public class RemarkImgDao extends AbstractDao<RemarkImg, Long> {

    public static final String TABLENAME = "REMARK_IMG";

    /**
     * Properties of entity RemarkImg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable; ordinal 0, flagged as primary
         * key, ties remarkImgID to _id.
         */
        public final static Property RemarkImgID = new Property(0, Long.class, "remarkImgID", true, "_id");
        public final static Property HistoryID = new Property(1, long.class, "historyID", false, "HISTORY_ID");
        public final static Property ImgName = new Property(2, String.class, "imgName", false, "IMG_NAME");
    }

    /**
     * Built on first use by _queryHistory_RemarkImgs and reused afterwards.
     */
    private Query<RemarkImg> history_RemarkImgsQuery;

    public RemarkImgDao(DaoConfig config) {
        super(config);
    }
    
    public RemarkImgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"REMARK_IMG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: remarkImgID
                "\"HISTORY_ID\" INTEGER NOT NULL ," + // 1: historyID
                "\"IMG_NAME\" TEXT);"); // 2: imgName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMARK_IMG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RemarkImg entity) {
        // The statement can be reused, and a null field is simply not bound, so clearing first
        // keeps it NULL instead of leaving the previous entity's value.
        stmt.clearBindings();
 
        Long remarkImgID = entity.getRemarkImgID();
        // A null key leaves _id unbound, so SQLite assigns a new row id, which
        // updateKeyAfterInsert copies back.
        if (remarkImgID != null) {
            stmt.bindLong(1, remarkImgID);
        }
        stmt.bindLong(2, entity.getHistoryID());
 
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(3, imgName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RemarkImg entity) {
        stmt.clearBindings();
 
        Long remarkImgID = entity.getRemarkImgID();
        if (remarkImgID != null) {
            stmt.bindLong(1, remarkImgID);
        }
        stmt.bindLong(2, entity.getHistoryID());
 
        String imgName = entity.getImgName();
        if (imgName != null) {
            stmt.bindString(3, imgName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 3 the key comes from
        // column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RemarkImg readEntity(Cursor cursor, int offset) {
        // HISTORY_ID is NOT NULL so it is read without a null check, while _id and IMG_NAME turn
        // SQL NULL into a Java null.
        RemarkImg entity = new RemarkImg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // remarkImgID
            cursor.getLong(offset + 1), // historyID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // imgName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RemarkImg entity, int offset) {
        entity.setRemarkImgID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHistoryID(cursor.getLong(offset + 1));
        entity.setImgName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RemarkImg entity, long rowId) {
        entity.setRemarkImgID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RemarkImg entity) {
        if(entity != null) {
            return entity.getRemarkImgID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RemarkImg entity) {
        return entity.getRemarkImgID() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "remarkImgs" to-many relationship of History. */
    public List<RemarkImg> _queryHistory_RemarkImgs(long historyID) {
        synchronized (this) {
            if (history_RemarkImgsQuery == null) {
                QueryBuilder<RemarkImg> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, which setParameter fills on
                // each call, so one built query serves every historyID.
                queryBuilder.where(Properties.HistoryID.eq(null));
                history_RemarkImgsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb a call running on another thread.
        Query<RemarkImg> query = history_RemarkImgsQuery.forCurrentThread();
        query.setParameter(0, historyID);
        return query.list();
    }

}
