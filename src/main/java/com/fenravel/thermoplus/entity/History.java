package com.fenravel.thermoplus.entity;

import com.fenravel.thermoplus.db.DaoSession;
import com.fenravel.thermoplus.db.HistoryDao;
import com.fenravel.thermoplus.db.RemarkImgDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * One logged record of a session: temperature, humidity, time and the user's remark, with the
 * remark pictures as a to-many relation resolved through RemarkImgDao.
 */
public class History {
    private Long historyID;
    private long sessionID;
    private float temp;
    private float humidity;
    private long time;
    private String remark;

    private List<RemarkImg> remarkImgs;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HistoryDao myDao;

    public History(Long historyID, long sessionID, float temp, float humidity, long time, String remark) {
        this.historyID = historyID;
        this.sessionID = sessionID;
        this.temp = temp;
        this.humidity = humidity;
        this.time = time;
        this.remark = remark;
    }

    public History(long sessionID, float temp, long time) {
        this.sessionID = sessionID;
        this.temp = temp;
        this.time = time;
    }

    public History() {
    }

    public Long getHistoryID() {
        return historyID;
    }

    public void setHistoryID(Long historyID) {
        this.historyID = historyID;
    }

    public long getSessionID() {
        return sessionID;
    }

    public void setSessionID(long sessionID) {
        this.sessionID = sessionID;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many
     * relations are not persisted, make changes to the target entity.
     */
    public List<RemarkImg> getRemarkImgs() {
        if (remarkImgs == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RemarkImgDao targetDao = daoSession.getRemarkImgDao();
            List<RemarkImg> remarkImgsNew = targetDao._queryHistory_RemarkImgs(historyID);
            synchronized (this) {
                if (remarkImgs == null) {
                    remarkImgs = remarkImgsNew;
                }
            }
        }
        return remarkImgs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRemarkImgs() {
        remarkImgs = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHistoryDao() : null;
    }
}
