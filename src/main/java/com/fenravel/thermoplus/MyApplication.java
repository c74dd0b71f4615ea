/*
 * Holds app-wide state: on start it opens the GreenDAO database, caches the device list in
 * Position order and reads the Celsius/Fahrenheit choice from shared preferences. Screens reach it
 * through the static instance and call its methods to read and change locations, devices, scan
 * sessions, history readings and remark images through their DAOs. Three lists are cached in
 * fields and handed out to callers: devices, the history of the last queried session, and the
 * filtered session list. addDevice, deleteDevice, addHistory and deleteSession change both the
 * database and a cache, so the matching getter must have filled that cache first. A lifecycle
 * callback counts started activities to tell whether the app is in the background.
 */
package com.fenravel.thermoplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.fenravel.thermoplus.db.DaoMaster;
import com.fenravel.thermoplus.db.DaoSession;
import com.fenravel.thermoplus.db.DeviceDao;
import com.fenravel.thermoplus.db.HistoryDao;
import com.fenravel.thermoplus.db.LocationDao;
import com.fenravel.thermoplus.db.MyGreenDaoDbHelper;
import com.fenravel.thermoplus.db.RemarkImgDao;
import com.fenravel.thermoplus.db.SessionDao;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.entity.RemarkImg;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;

import java.util.List;
import java.util.Locale;

/**
 * 应用程序初始化类
 */
@SuppressWarnings("ALL")
public class MyApplication extends Application {

    // 数据库
    private static DaoSession daoSession; // 开启数据库
    /**
     * DAO handles, all taken from the single session in initGreenDao and null until it has run.
     */
    private SessionDao sessionDao; // 扫描session
    private DeviceDao deviceDao;//设备
    private LocationDao locationDao;//位置dao
    private HistoryDao historyDao; // 历史详情
    private RemarkImgDao remarkImgDao;

    /**
     * Set at the end of onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;

    /**
     * Device cache in Position order, filled in initGreenDao and kept current by addDevice and
     * deleteDevice; getSessionList also reads it.
     */
    private List<Device> deviceList;
    /**
     * History of whichever session was last queried by getHistoryBySessionID (oldest first) or
     * getLastHistoryBySessionID (newest first); addHistory appends to it, so one of those must run
     * first or it is still null.
     */
    private List<History> historyList;
    /**
     * Filtered sessions from the last getSessionList call; deleteSession removes from it, so
     * getSessionList must have run first.
     */
    private List<Session> sessionList;

    /**
     * Location filter chosen by the UI, 0 by default and held only in memory.
     */
    private long filterLocationID = 0;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Kept in memory only; the setter does not write it to preferences.
     */
    private long lastSyncTime;//上次同步时间

    private boolean isUnitCelsius;//单位

    private static final String TAG = "MyApplication";
    public static int systemPresetCount;//预设数量
    /**
     * Changed by the lifecycle callbacks in register; stays false until the last started activity
     * stops.
     */
    private boolean isBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");
        register();//注册应用程序生命周期管理
        // A VM policy built with no detections replaces whatever VM policy was in force, so no VM
        // checks are reported.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy
                .Builder()
                .build());

        // 初始化sp(单位)
        initSharedPreferences();
        // 初始化GreenDAO(数据库)
        initGreenDao();//初始化数据库
        Log.i(TAG, "onCreate: ");
        instance = this;
    }

    public List<History> getHistoryList() {
        return historyList;
    }

    private void initSharedPreferences() {
        // The preferences file is named after the app_name string; the editor is kept for
        // setUnitCelsius.
        mSharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        //默认摄氏度，美国默认华氏度
        boolean defaultValue = !Locale.getDefault().getCountry().equals("US");
        // A saved choice wins over the locale default; with nothing saved and country US the
        // result is false (Fahrenheit), and for any other country it is true.
        isUnitCelsius = mSharedPreferences.getBoolean(Const.SETTING_NAME_ISUNITCELSIUS, defaultValue);
    }

    public static MyApplication getInstance() {
        return instance;
    }


    /**
     * init database(开启数据库)
     */
    private void initGreenDao() {
        MyGreenDaoDbHelper helper = new MyGreenDaoDbHelper(this, Const.DB_NAME);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        deviceDao = daoSession.getDeviceDao();
        locationDao = daoSession.getLocationDao();
        historyDao = daoSession.getHistoryDao();
        remarkImgDao = daoSession.getRemarkImgDao();
        sessionDao = daoSession.getSessionDao();
        // Loaded once here in ascending Position order; later changes keep it current by hand
        // rather than by reloading.
        deviceList = deviceDao.queryBuilder().orderAsc(DeviceDao.Properties.Position).list();
        Log.i(TAG, "onCreate: devicelistSize: " + deviceList.size());
    }

    public List<Location> getLocationList() {
        // Fresh query on every call, with no cache.
        return locationDao.loadAll();
    }

    public String getLocationNameByID(long id) {
        // Returns the first match's name, or an empty string when no row has this ID.
        List<Location> list = locationDao.queryBuilder().where(LocationDao.Properties.LocationID.eq(id)).list();
        if (list.size() > 0) {
            return list.get(0).getLocationName();
        } else {
            return "";
        }
    }

    public Location getLocationByID(long id) {
        List<Location> list = locationDao.queryBuilder().where(LocationDao.Properties.LocationID.eq(id)).list();
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public void addLocation(Location location) {
        locationDao.insert(location);
    }

    public void updateLocation(Location location) throws Exception {
        // Blank names are rejected with a checked Exception before anything is written.
        if (!location.getLocationName().equals("")) {
            locationDao.update(location);
        } else {
            throw new Exception("Location can't be empty");
        }
    }

    public void deleteLocation(Location location) {
        locationDao.delete(location);
    }

    public List<Device> getDeviceList() {
        // Reloads only when the cache is null; the cache itself is returned, so edits by callers
        // change the shared list.
        if (deviceList == null) {
            deviceList = deviceDao.queryBuilder().orderAsc(DeviceDao.Properties.Position).list();
        }
        Log.e(TAG, "getDeviceList: " + deviceList.size());
        return deviceList;
    }

    public List<Device> getDeviceListByLocationID(long locationID) {
        // Queries the database directly instead of the cache, still ordered by Position.
        return deviceDao.queryBuilder().where(DeviceDao.Properties.LocationID.eq(locationID)).orderAsc(DeviceDao.Properties.Position).list();
    }

    public void addDevice(Device device) {
        // Appended at the end of the cache whatever its Position, whereas a reload would sort by
        // Position.
        deviceList.add(device);
        deviceDao.insert(device);
        Log.i(TAG, "addDevice: "+deviceList.size());
    }
    public void deleteDevice(Device device) {
        deviceDao.delete(device);
        deviceList.remove(device);
        Log.i(TAG, "deleteDevice: "+deviceList.size());
    }
    /**
     * The insert runs on a new thread and is not awaited, while the in-memory list changes at once
     * on the caller's thread; historyList must already be non-null.
     */
    public void addHistory(final History history) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                historyDao.insert(history);
            }
        }).start();
        historyList.add(history);
    }

    public void deleteRemarkImg(RemarkImg remarkImg) {
        remarkImgDao.delete(remarkImg);
    }

    public void addRemarkImg(RemarkImg remarkImg) {
        remarkImgDao.insert(remarkImg);
    }

    public List<History> getHistoryBySessionID(long sessionID) {
        // Oldest first; replaces the shared historyList.
        historyList = historyDao.queryBuilder().where(HistoryDao.Properties.SessionID.eq(sessionID)).orderAsc(HistoryDao.Properties.Time).list();
        return historyList;
    }

    public History getHistoryByID(long id) {
        List<History> list = historyDao.queryBuilder().where(HistoryDao.Properties.HistoryID.eq(id)).list();
        // Expects a match: with no row, get(0) throws IndexOutOfBoundsException.
        return list.get(0);
    }

    public History getLastHistoryBySessionID(long sessionID) {
        // Sorts newest first and stores that list in historyList too, so the shared list is then
        // in reverse time order; returns null when the session has no readings.
        historyList = historyDao.queryBuilder().where(HistoryDao.Properties.SessionID.eq(sessionID)).orderDesc(HistoryDao.Properties.Time).list();
        if (historyList.size() != 0) {
            return historyList.get(0);
        } else {
            return null;
        }
    }

    /**
     * add a scan(插入一个新的扫描结果_子记录session)
     */
    public long addSession(Session session) {
        // The insert must come first so the ID query below sees the new row.
        sessionDao.insert(session);
        // The new ID is taken as the largest SessionID; the cached sessionList is left unchanged.
        // For example, with IDs 1, 2 and 5 this returns 5.
        return sessionDao.queryBuilder().orderDesc(SessionDao.Properties.SessionID).list().get(0).getSessionID();
    }

    public void deleteSession(Session session) {
        sessionDao.delete(session);
        // Removes the session from the filtered cache, then bulk-deletes every history with the
        // same session ID without detaching History objects already loaded.
        sessionList.remove(session);

        historyDao.queryBuilder().where(HistoryDao.Properties.SessionID.eq(session.getSessionID())).buildDelete().executeDeleteWithoutDetachingEntities();
        // Logs how many histories are left for the session, which is zero after the delete.
        Log.i(TAG, "deleteSession: " + historyDao.queryBuilder().where(HistoryDao.Properties.SessionID.eq(session.getSessionID())).list().size());
    }

    public List<Session> getSessionList() {
        // Starts from all stored sessions and drops two kinds: those with fewer than two readings
        // and those still held by a device in deviceList.
        sessionList = sessionDao.loadAll();
        Log.i(TAG, "getSessionList: " + sessionList.size());

        for (int i = 0; i < sessionList.size(); i++) {
            Session session = sessionList.get(i);
            Log.i(TAG, "getSessionList: ");
            List<History> histories = historyDao.queryBuilder().where(HistoryDao.Properties.SessionID.eq(session.getSessionID())).orderDesc(HistoryDao.Properties.Time).list();
            // Example: with sessions A, B, C where B has one reading, B is removed at i = 1, i
            // drops to 0 and the loop increment lands on C at index 1.
            if (histories.size() < 2) {
                Log.i(TAG, "getSessionList: remove");
                sessionList.remove(session);
                i--;
            } else {
                // The end time is the newest reading's time, set on the object only; nothing here
                // saves it.
                session.setEndTime(histories.get(0).getTime());
                for (Device device : deviceList) {
                    // A session that a device still points to is left out of the list.
                    if (device.getSessionID() == session.getSessionID()) {
                        sessionList.remove(session);
                        i--;
                        // removed once, however many devices hold it
                        break;
                    }
                }
            }
        }
        Log.i(TAG, "getSessionList: " + sessionList.size());
        return sessionList;
    }

    public Session getSessionBySessionID(long sessionID) {
        Log.e(TAG, "getSessionBySessionID: " + sessionID);
        // Expects a match; get(0) throws when no session has this ID.
        return sessionDao.queryBuilder().where(SessionDao.Properties.SessionID.eq(sessionID)).list().get(0);
    }

    public void updateSession(Session session) {
        sessionDao.update(session);
    }

    public void updateDevice(Device device) {
        deviceDao.update(device);
    }

    public void updateHistory(History history) {
        historyDao.update(history);
    }

    public Device getDeviceByMac(String mac) throws Exception {
        // The first match wins if several devices share the address; no match gives a checked
        // Exception naming the address.
        List<Device> list = deviceDao.queryBuilder().where(DeviceDao.Properties.DeviceMac.eq(mac)).list();
        Log.i(TAG, "getDeviceByMac: " + list.size());
        if (list.size() == 0)
            throw new Exception("Can't find device by mac: " + mac);
        else {
            return list.get(0);
        }
    }

    public long getFilterLocationID() {
        return filterLocationID;
    }

    public void setFilterLocationID(long filterLocationID) {
        this.filterLocationID = filterLocationID;
    }

    public boolean isUnitCelsius() {
        return isUnitCelsius;
    }

    public void setUnitCelsius(boolean unitCelsius) {
        isUnitCelsius = unitCelsius;
        // apply writes the preference in the background and does not report failure.
        mEditor.putBoolean(Const.SETTING_NAME_ISUNITCELSIUS, isUnitCelsius).apply();
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public boolean isBackground() {
        Log.i(TAG, "isBackground: " + isBackground);
        return isBackground;
    }

    /**
     * Number of activities started and not yet stopped, changed only in the callbacks below.
     */
    int count;

    private void register() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The first start from zero marks the app as foreground.
                if (count == 0) {
                    isBackground = false;
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: A starts (1), B starts (2), A stops (1) and the app is still
                // foreground; B stops (0) and isBackground becomes true.
                count--;
                if (count == 0) {
                    isBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


}
