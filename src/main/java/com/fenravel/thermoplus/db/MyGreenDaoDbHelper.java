package com.fenravel.thermoplus.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

/**
 * The app's open helper: creates every table on first use and, on a schema upgrade, adds the
 * tables that are missing while keeping the rows already stored.
 */
public class MyGreenDaoDbHelper extends DaoMaster.OpenHelper {

    public MyGreenDaoDbHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
