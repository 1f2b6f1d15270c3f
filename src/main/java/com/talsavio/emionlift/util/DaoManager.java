/*
 * Keeps one lazily built DaoManager and, on first request, one DaoSession over a writable database
 * file. Both getters are synchronized, so concurrent first calls still create a single instance of
 * each.
 */
package com.talsavio.emionlift.util;

import com.talsavio.emionlift.EmionLiftApp;
import com.talsavio.emionlift.greendao.DaoMaster;
import com.talsavio.emionlift.greendao.DaoSession;

/**
 * Opens the records database once and hands out its session.
 */
public class DaoManager {
    private static final String DB_NAME = "emionlift.db";
    private static DaoManager instance;
    private DaoSession daoSession;

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(EmionLiftApp.getAppContext(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
