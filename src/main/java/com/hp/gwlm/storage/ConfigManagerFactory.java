package com.hp.gwlm.storage;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;

/**
 * Primarily a utility class to create an ConfigManager as a singleton
 * 
 */
public class ConfigManagerFactory {

    private static ConfigManager config = null;

    /**
     * Cannot instantiate this object.
     */
    private ConfigManagerFactory() {
        // Do nothing
    }

    /**
     * Get a config manager. Creates one if needed otherwise it return the existing one
     * 
     * @return the config manager
     * @throws StorageException
     */
    public static ConfigManager create() throws StorageException {
        return create(false);
    }

    /**
     * Get a config manager. Normally use <code>create</code> to get the current config manager.
     * 
     * @param force
     *            Boolean switch to use if you want to force instantiation of a new config store
     * @return the config manager
     * @throws StorageException
     */
    public static ConfigManager create(boolean force) throws StorageException {
        try {
            // A forced call replaces the cached manager for every later caller of create();
            // without force the lookup runs only once.
            if (force || (config == null)) {
                config = (ConfigManager) Security.lookup("GWLMConfigurationManager", new CmsPort());
            }
            return config;
        } catch (Exception e) {
            // Any failure, including a failed cast, surfaces under this one message key, and the
            // previously cached manager is kept.
            throw new StorageException(MessageKey.STORAGE_CFGMGR_ERROR);
        }
    }
}
