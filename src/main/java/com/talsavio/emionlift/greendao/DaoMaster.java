/*
 * Ties the MODEL table to a greenDAO database at schema version 1: the constructor registers
 * ModelDao so its configuration sits in daoConfigMap, and each session is built from that map.
 * OpenHelper creates the table on a new database; DevOpenHelper handles a version change by
 * dropping it and creating it again.
 */
package com.talsavio.emionlift.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration must happen before any session is made, since DaoSession reads ModelDao's
        // configuration from the map.
        registerDaoClass(ModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default Session scope caches loaded entities by key within the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first use. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            ModelDao.createTable(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // ifExists true keeps the drop from failing when the table is absent.
            ModelDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
