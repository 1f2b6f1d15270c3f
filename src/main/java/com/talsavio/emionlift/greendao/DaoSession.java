/*
 * Builds the session's ModelDao from the master's configuration and registers it for Model, so
 * session-wide calls on a Model reach that DAO.
 */
package com.talsavio.emionlift.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one session.
 */
public class DaoSession extends AbstractDaoSession {

    private final ModelDao modelDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The configuration is cloned so this session's identity scope is its own and not shared
        // with other sessions.
        DaoConfig modelDaoConfig = daoConfigMap.get(ModelDao.class).clone();
        modelDaoConfig.initIdentityScope(type);
        modelDao = new ModelDao(modelDaoConfig, this);
        registerDao(Model.class, modelDao);
    }

    public ModelDao getModelDao() {
        return modelDao;
    }
}
