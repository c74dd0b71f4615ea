/*
 * Gives one unit of work over the database: it copies each DAO configuration from DaoMaster's map,
 * sets its identity scope, builds the five DAOs on those copies and registers each under its
 * entity class. Because each session gets its own configurations, two sessions never share cached
 * entities, while all of them share the same database. Every DAO class used here must have been
 * registered in DaoMaster first, since its configuration is looked up by class.
 */
package com.fenravel.thermoplus.db;

import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.entity.RemarkImg;
import com.fenravel.thermoplus.entity.Session;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig remarkImgDaoConfig;
    private final DaoConfig sessionDaoConfig;

    private final DeviceDao deviceDao;
    private final HistoryDao historyDao;
    private final LocationDao locationDao;
    private final RemarkImgDao remarkImgDao;
    private final SessionDao sessionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope is separate from other sessions; get returns
        // null, and this line throws, if DeviceDao was not registered in DaoMaster.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        remarkImgDaoConfig = daoConfigMap.get(RemarkImgDao.class).clone();
        remarkImgDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        // Each DAO gets this session, so entities it loads can reach the session.
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        remarkImgDao = new RemarkImgDao(remarkImgDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);

        // Lets the generic AbstractDaoSession methods such as insert and load find a DAO from the
        // entity's class.
        registerDao(Device.class, deviceDao);
        registerDao(History.class, historyDao);
        registerDao(Location.class, locationDao);
        registerDao(RemarkImg.class, remarkImgDao);
        registerDao(Session.class, sessionDao);
    }
    
    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public RemarkImgDao getRemarkImgDao() {
        return remarkImgDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

}
