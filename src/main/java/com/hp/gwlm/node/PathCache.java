package com.hp.gwlm.node;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Class PathCache is a singleton cache of Workload applications grouped by file
 * key. The file key is computed by the platform for a file path.
 */
class PathCache {
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    /**
     * The static accessors reach this field only through getInstance() while holding the class
     * lock. clear() and refresh() replace it, so references to an old instance go stale.
     */
    private static PathCache instance = null;
    private MultiMap cache = new MultiMap();
    private MultiMap appCache = new MultiMap();
    private TreeSet shells = new TreeSet();
    private ArrayList warnings = new ArrayList();
    private static final Workload[] EMPTY_WORKLOAD = new Workload[0];

    /** Private constructor ensures singleton. */
    private PathCache() {
    }

    /**
     * Returns a list of warning messages. Warnings are issued when a path does
     * not exist, a wildcard path is invalid or a path has no matches.
     * 
     * @return list of warning messages
     */
    static synchronized List getWarnings() {
        // Returns the live warnings list of the current instance, not a copy. After a refresh the
        // caller must fetch the list again to see the new warnings.
        return getInstance().warnings;
    }

    /**
     * Takes no lock of its own. During refresh the class lock is already held.
     */
    private static void addWarning(String msg) {
        getInstance().warnings.add(msg);
    }

    /**
     * Returns the unique key for the specified file.
     * 
     * @param f
     *            file for which to get a unique key
     * @return null if the key cannot be obtained, otherwise the key
     */
    static String getKey(File f) {
        String key = null;

        try {
            // The key buffer is 64 chars and is not trimmed. Process.getProcs builds keys the same
            // way, so lookups compare equal strings.
            char[] keys = new char[64];
            Platform.os().getKey(f.getAbsolutePath(), keys);
            key = new String(keys);
        } catch (PlatformException e) {
            try {
                // The failure is logged only when the absolute and canonical paths agree. If
                // canonicalization itself throws, the original error is logged instead.
                if (f.getAbsolutePath().equals(f.getCanonicalPath()))
                    Log.log(Level.WARNING, e);
            } catch (Exception ee) {
                Log.log(Level.WARNING, e);
            }
        }

        // Null on failure. Every caller here skips null keys.
        return key;
    }

    /**
     * Inserts files found in the directory into hash table.
     * 
     * @param w
     *            the workload to which these applications belong
     * @param files
     *            list of files to insert
     */
    private void insert(Workload w, List files) {
        // A file matched by several workloads is put under its key once per workload. lookup then
        // returns all of them.
        for (Iterator i = files.iterator(); i.hasNext();) {
            File f = (File) i.next();
            String key = getKey(f);
            if (key != null)
                cache.put(key, w);
        }
    }

    /**
     * Builds the key for an application.
     * 
     * @param appl
     *            build key for application
     * @return null (key not available) or actual key
     */
    static String buildKey(Application appl) {
        // Same key building as getKey, but a failure is always logged.
        File f = new File(appl.getPath());
        String key = null;

        try {
            char[] keys = new char[64];
            Platform.os().getKey(f.getAbsolutePath(), keys);
            key = new String(keys);
        } catch (PlatformException e) {
            Log.log(Level.WARNING, e);
        }

        return key;
    }

    /**
     * Returns singleton instance of this class.
     * 
     * @return singleton instance
     */
    private static synchronized PathCache getInstance() {
        if (instance == null)
            instance = new PathCache();

        return instance;
    }

    /**
     * Clears up the hash table.
     */
    static synchronized void clear() {
        // The whole instance is dropped, so the next access starts with empty caches, shells and
        // warnings.
        instance = null;
    }

    /**
     * Look for the specified application in the cache.
     * 
     * @param key
     *            lookup the application keyed on these characters.
     * @return Workload[] list of workloads which contain the specified
     *         application (by key), empty if no match.
     */
    static synchronized Workload[] lookup(String key) {
        List list = getInstance().cache.get(key);

        // Never returns null. An unknown key gives the shared empty array.
        if (list != null)
            return (Workload[]) list.toArray(EMPTY_WORKLOAD);
        else
            return EMPTY_WORKLOAD;
    }

    /**
     * Inserts application file keys into app cache.
     * 
     * @param appl
     *            application the files belong to
     * @param files
     *            files whose keys are inserted into the application cache
     */
    private void insertApp(Application appl, File[] files) {
        for (int i = 0; i < files.length; i++) {
            String key = getKey(files[i]);
            if (key != null)
                appCache.put(appl.getPath(), key);
        }
    }

    /**
     * Look for the specified key in the application cache.
     * 
     * @param appl
     *            lookup key for this application
     * @param key
     *            lookup whether this key belongs to the application
     * @return true (yes) or false (no)
     **/
    static synchronized boolean appContainsKey(Application appl, String key) {
        List list = getInstance().appCache.get(appl.getPath());

        // False for an application that had no matched files at the last refresh.
        return list != null && list.contains(key);
    }

    /**
     * Look for the specified shell key in the shell cache.
     * 
     * @param key
     *            lookup whether this key belongs to a shell
     * @return true (yes) or false (no)
     **/
    static synchronized boolean lookupShell(String key) {
        TreeSet ts = getInstance().shells;
        boolean result = false;
        if (ts.contains(key))
            result = true;
        return result;
    }

    /**
     * Helper method to get directory from Application record.
     * 
     * @param appl
     *            application
     * @return null (is a directory) or string containing directory
     */
    static String getDirectory(Application appl) {
        return getDirectory(appl.getPath());
    }

    /**
     * Helper method to get directory from string path.
     * 
     * @param s
     *            path
     * @return null (is a directory) or string containing directory
     */
    static String getDirectory(String s) {
        // Returns the directory part with its trailing separator, e.g. "/opt/app/bin*" gives
        // "/opt/app/". Returns null for an existing directory or a path with no separator.
        if (s == null)
            return null;

        File f = new File(s);
        if (f.isDirectory())
            return null;

        int i = s.lastIndexOf(System.getProperty("file.separator"));
        if (i == -1)
            return null;
        else
            return s.substring(0, i + 1);
    }

    /**
     * Helper method to get file basename from string path.
     * 
     * @param s
     *            path
     * @return null (is a directory) or string containing the basename
     */
    static String getBasename(String s) {
        // Returns null for a null path or an existing directory. Anything after the first
        // whitespace is dropped, e.g. "/usr/bin/perl run.pl" gives "perl".
        String basename = null;
        int i = 0;

        if (s == null)
            return null;

        File f = new File(s);
        if (f.isDirectory())
            return null;

        i = s.lastIndexOf(System.getProperty("file.separator"));
        if (i == -1)
            basename = s;
        else
            basename = s.substring(i + 1, s.length());

        String[] tokens = WHITESPACE_PATTERN.split(basename, 2); // keep first
                                                                    // token
        return tokens[0];
    }

    /**
     * Refreshes shell key cache with the keys of the user shells reported by
     * the platform.
     */
    synchronized void refreshShells() {
        try {
            String s = "";

            // The platform hands out one shell per call until it returns null. Keys are added to
            // the existing set, which refresh starts empty.
            while ((s = Platform.os().getUserShell()) != null) {
                File f = new File(s);

                if (f.isFile() && f.exists()) {
                    String key = getKey(f);
                    if (key != null)
                        shells.add(key);
                }
            }
        } catch (PlatformException e) {
            Log.log(Level.WARNING, e);
        }
    }

    /**
     * Refreshes hash table with the data from the specified workload list,
     * using the default filter.
     * 
     * @param wklds
     *            input list of workloads to use to refresh the singleton
     *            path cache
     */
    static synchronized void refresh(Workload wklds[]) {
        // Starting from an empty instance drops entries of removed workloads and old warnings.
        clear();
        PathCache.instance = getInstance();

        for (int i = 0; i < wklds.length; i++) {
            // Accepts a non-directory file when its absolute path fnmatches, with flags 0, any
            // application path of this workload.
            class DefaultFilter implements FileFilter {
                private Application[] appls;

                DefaultFilter(Workload wkld) {
                    appls = wkld.getApplications();
                }

                public boolean accept(File absPath) {
                    if (absPath.isDirectory())
                        return false;

                    for (int j = 0; j < appls.length; j++) {
                        if (true == Platform.os().fnmatch(
                                appls[j].getPath(),
                                absPath.getAbsolutePath(),
                                0))
                            return true;
                    }

                    return false;
                }
            }

            // insertFiles relies on the instance having been set just above.
            insertFiles(wklds[i], new DefaultFilter(wklds[i]));
        }

        // Shell keys are refreshed after the workloads and do not depend on the filters.
        instance.refreshShells();
    }

    /**
     * Returns all possible file matches for a given application. Applications
     * which cannot be matched to any file are sent to warnings queue.
     * 
     * @param appl
     *            get files that match this application
     * @param filter
     *            use this filter to get files
     * @param w
     *            workload associated with this application
     * @return array of File objects matching this application
     */
    static File[] getFiles(Application appl, FileFilter filter, Workload w) {
        // A null path gives null, not an empty array.
        if (appl.getPath() == null)
            return null;

        String id = (w == null) ? "<unknown>" : w.getName();

        File f = new File(appl.getPath());
        // An existing regular file is its own single match. The filter is not applied to it.
        if (f.isFile()) {
            if (!f.exists()) {
                addWarning(Utils.getMessageText(MessageKey.PATH_NOT_EXIST,
                                                new Object[] {
                                                        appl.getPath(),
                                                        id }));
                return null;
            } else {
                // Made absolute so its key and later comparisons do not depend on the working
                // directory.
                File[] files = { new File(f.getAbsolutePath()) };
                return files;
            }
        } else {
            // Any other path is treated as a wildcard. Its directory part is listed through the
            // filter.
            String dirname = getDirectory(appl);

            if (dirname == null) {
                addWarning(Utils.getMessageText(MessageKey.PATH_INVALID_WILD,
                                                new Object[] { appl.getPath() }));
                return null;
            }

            f = new File(dirname);
            // listFiles returns null when the directory cannot be listed.
            File[] files = f.listFiles(filter);

            // Both null and empty results add a warning and are still returned to the caller.
            if ((files == null) || (files.length == 0)) {
                addWarning(Utils.getMessageText(MessageKey.PATH_NO_MATCH,
                                                new Object[] {
                                                        appl.getPath(),
                                                        id }));
            }

            return files;
        }
    }

    /**
     * Inserts applications on file system with matching entries in the cache
     * into hash table. Applications which cannot be matched to any file are
     * sent to warnings queue.
     * 
     * @param w
     *            insert files for the applications of this workload
     * @param filter
     *            use this filter to get files
     */
    private static void insertFiles(Workload w, FileFilter filter) {
        // refresh must set the instance before this is called.
        assert instance != null;

        Application[] appls = w.getApplications();
        ArrayList all_files = new ArrayList();

        for (int i = 0; i < appls.length; i++) {
            File[] files = getFiles(appls[i], filter, w);
            // Applications without matches add nothing to either cache.
            if (files != null && files.length != 0) {
                instance.insertApp(appls[i], files);

                for (int j = 0; j < files.length; j++)
                    all_files.add(files[j]);
            }
        }

        // Workload entries are added only after every application's file keys are in the app
        // cache.
        instance.insert(w, all_files);
    }

    static Class pathCacheClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so callers need no
     * checked handler.
     */
    static Class loadClass(String className) throws NoClassDefFoundError {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(x);
            throw error;
        }
    }
}
