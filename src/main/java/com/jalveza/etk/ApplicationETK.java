/*
 * Opens the "etk-db" database once when the process starts, through DevOpenHelper so tables appear
 * on first run, and keeps the one session for every later getDaoSession call.
 */
package com.jalveza.etk;

import android.app.Application;

import com.jalveza.etk.Dao.DaoMaster;
import com.jalveza.etk.Dao.DaoSession;

/**
 * Opens the app's database once and hands out its DAO session to every screen and service.
 */
public class ApplicationETK extends Application {

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "etk-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
