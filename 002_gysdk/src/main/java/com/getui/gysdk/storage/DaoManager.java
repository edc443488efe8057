/*
 * Lazily builds one shared instance that holds the database helper and both DAOs, so every caller
 * reaches the same ConfigDao and SessionKeyDao. SdkConfig.getContext() must already return a
 * usable context when the first instance is made.
 */
package com.getui.gysdk.storage;

import com.getui.gysdk.core.SdkConfig;

public class DaoManager {
    private static DaoManager instance;
    private DatabaseHelper helper;
    private ConfigDao configDao;
    private SessionKeyDao sessionDao;

    /**
     * Building the ConfigDao here seeds the default settings on first access.
     */
    private DaoManager() {
        configDao = getConfigDao();
        sessionDao = getSessionDao();
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    private DatabaseHelper getHelper() {
        if (helper == null) {
            helper = DatabaseHelper.getInstance(SdkConfig.getContext());
        }
        return helper;
    }
    public final ConfigDao getConfigDao() {
        if (configDao == null) {
            configDao = new ConfigDao(getHelper());
        }
        return configDao;
    }
    public final SessionKeyDao getSessionDao() {
        if (sessionDao == null) {
            sessionDao = new SessionKeyDao(getHelper());
        }
        return sessionDao;
    }

}
