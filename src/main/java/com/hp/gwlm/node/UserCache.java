package com.hp.gwlm.node;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Class UserCache is a singleton cache of Workloads keyed by the uid of the
 * users they list. It is refreshed with PathCache from the workloads of the
 * resource domain; ApplMgr places a process in the workload of its user.
 */
class UserCache {
    private static UserCache instance = null;
    /**
     * Keyed by the uid as a Long. The value is the workload that last listed the user.
     */
    private Map cache = new HashMap();
    private ArrayList warnings = new ArrayList();

    /** Private constructor ensures singleton. */
    private UserCache() {
    }

    /**
     * Returns singleton instance of this class.
     *
     * @return singleton instance
     */
    private static synchronized UserCache getInstance() {
        if (instance == null)
            instance = new UserCache();

        return instance;
    }

    /**
     * Returns a list of warning messages. Warnings are issued when a user
     * does not exist on this node or is listed in more than one workload.
     *
     * @return list of warning messages
     */
    static synchronized List getWarnings() {
        // Only the warnings of the last refresh, since refresh starts a new list.
        return getInstance().warnings;
    }

    /**
     * Look for the workload of the specified user.
     *
     * @param uid
     *            the uid of the user
     * @return the workload listing the user, or null if none does
     */
    static synchronized Workload lookup(long uid) {
        // Before any refresh the cache is empty and every lookup returns null.
        return (Workload) getInstance().cache.get(new Long(uid));
    }

    /**
     * Rebuilds the cache from the users of the specified workloads.
     *
     * @param wklds
     *            the workloads whose users are cached
     */
    static synchronized void refresh(Workload wklds[]) {
        // The whole instance is replaced, so the entries and warnings of the previous refresh are
        // dropped rather than merged.
        instance = new UserCache();

        for (int i = 0; i < wklds.length; i++) {
            String[] users = wklds[i].getUsers();
            for (int j = 0; users != null && j < users.length; j++) {
                long uid;
                try {
                    // A user unknown on this node gets a warning and is left out of the cache.
                    uid = Platform.os().getUid(users[j]);
                } catch (PlatformException e) {
                    instance.warnings.add(Utils.getMessageText(MessageKey.USER_NOT_FOUND,
                            new Object[] { users[j], wklds[i].getName() }));
                    Log.log(Level.FINE, e);
                    continue;
                }

                // If the same uid appears in a second workload, the later workload wins and a
                // warning names both. A user listed twice in the same workload gives no warning.
                Workload old = (Workload) instance.cache.put(new Long(uid), wklds[i]);
                if (old != null && old != wklds[i])
                    instance.warnings.add(Utils.getMessageText(MessageKey.USER_REMAPPED,
                            new Object[] { users[j], old.getName(), wklds[i].getName() }));
            }
        }
    }
}
