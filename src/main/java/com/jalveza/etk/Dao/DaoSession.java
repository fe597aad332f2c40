/*
 * Builds one DAO for each of the six entities from the configs the DaoMaster registered, and hands
 * them out through getters. Each DAO gets its own clone of the master's config, so the identity
 * scope set here belongs to this session only and other sessions from the same master keep
 * separate caches. registerDao also ties each entity class to its DAO so the session's generic
 * methods can find it.
 */
package com.jalveza.etk.Dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Session of the DAOs: hands out one DAO per entity. */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each DAO is built once in the constructor and never replaced, so every getter call on this
     * session returns the same DAO instance.
     */
    private final LoginuserDao loginuserDao;
    private final ApsecuresDao apsecuresDao;
    private final WifionlinedbDao wifionlinedbDao;
    private final WifiportalonlinedbDao wifiportalonlinedbDao;
    private final UsersendautoDao usersendautoDao;
    private final RadiobasesDao radiobasesDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() is needed because initIdentityScope changes the config; without it sessions
        // would share one cache. get() returns null for a DAO class the master never registered,
        // and the clone call would then throw.
        DaoConfig loginuserDaoConfig = daoConfigMap.get(LoginuserDao.class).clone();
        loginuserDaoConfig.initIdentityScope(type);
        loginuserDao = new LoginuserDao(loginuserDaoConfig, this);
        // Maps the entity class to its DAO for the session's generic insert, load and delete
        // calls.
        registerDao(Loginuser.class, loginuserDao);

        DaoConfig apsecuresDaoConfig = daoConfigMap.get(ApsecuresDao.class).clone();
        apsecuresDaoConfig.initIdentityScope(type);
        apsecuresDao = new ApsecuresDao(apsecuresDaoConfig, this);
        registerDao(Apsecures.class, apsecuresDao);

        DaoConfig wifionlinedbDaoConfig = daoConfigMap.get(WifionlinedbDao.class).clone();
        wifionlinedbDaoConfig.initIdentityScope(type);
        wifionlinedbDao = new WifionlinedbDao(wifionlinedbDaoConfig, this);
        registerDao(Wifionlinedb.class, wifionlinedbDao);

        DaoConfig wifiportalonlinedbDaoConfig = daoConfigMap.get(WifiportalonlinedbDao.class).clone();
        wifiportalonlinedbDaoConfig.initIdentityScope(type);
        wifiportalonlinedbDao = new WifiportalonlinedbDao(wifiportalonlinedbDaoConfig, this);
        registerDao(Wifiportalonlinedb.class, wifiportalonlinedbDao);

        DaoConfig usersendautoDaoConfig = daoConfigMap.get(UsersendautoDao.class).clone();
        usersendautoDaoConfig.initIdentityScope(type);
        usersendautoDao = new UsersendautoDao(usersendautoDaoConfig, this);
        registerDao(Usersendauto.class, usersendautoDao);

        DaoConfig radiobasesDaoConfig = daoConfigMap.get(RadiobasesDao.class).clone();
        radiobasesDaoConfig.initIdentityScope(type);
        radiobasesDao = new RadiobasesDao(radiobasesDaoConfig, this);
        registerDao(Radiobases.class, radiobasesDao);
    }

    public LoginuserDao getLoginuserDao() {
        return loginuserDao;
    }

    public ApsecuresDao getApsecuresDao() {
        return apsecuresDao;
    }

    public WifionlinedbDao getWifionlinedbDao() {
        return wifionlinedbDao;
    }

    public WifiportalonlinedbDao getWifiportalonlinedbDao() {
        return wifiportalonlinedbDao;
    }

    public UsersendautoDao getUsersendautoDao() {
        return usersendautoDao;
    }

    public RadiobasesDao getRadiobasesDao() {
        return radiobasesDao;
    }

}
