/*
 * Keeps each event's enabled state and severity, persisted in a properties file where every value
 * has the form "state:SEVERITY". When the class loads, it reads that file, creating it from the
 * eventKeys defaults if it is missing. It then fills cachedProps with only the enabled entries,
 * which isFiltered consults together with the global switch. getSeverity looks in the cache first
 * and falls back to fileProps. setProperties replaces every setting and writes at once, while
 * setEventConfig changes memory only until write() is called. Instances only provide localized
 * descriptions.
 */
package com.hp.gwlm.events;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WritableFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Contains the persistent data store for enabling and disabling events.
 */
public class EventStore {
    /**
     * These are compared with equals against the text before the first colon, so the match is
     * case-sensitive; "Enabled:MAJOR" does not count as enabled.
     */
    public static final String EV_STATE_ENABLED  = "enabled";
    public static final String EV_STATE_DISABLED = "disabled";
 
    /**
     * Unique event keys. Used to store in properties file.
     */
    public static final String EV_CLIPPED_POLICY = "EV_CLIPPED_POLICY";
    public static final String EV_CPU_ADDED = "EV_CPU_ADDED";
    public static final String EV_CPU_REMOVED = "EV_CPU_REMOVED";
    public static final String EV_SRD_DEPLOYED = "EV_SRD_DEPLOYED";
    public static final String EV_SRD_UNDEPLOYED = "EV_SRD_UNDEPLOYED";
    public static final String EV_LOG_MSG_SEVERE = "EV_LOG_MSG_SEVERE";
    public static final String EV_LOG_MSG_WARNING = "EV_LOG_MSG_WARNING";
    public static final String EV_SRD_RESTORE_FAILURE = "EV_SRD_RESTORE_FAILURE";
    public static final String EV_CLUSTER_REFORMED = "EV_CLUSTER_REFORMED";
    public static final String EV_SRD_COMM_ISSUE = "EV_SRD_COMM_ISSUE";

    /**
     * The order of this table sets the order of the default file entries and of getEnabledEvents.
     * Entries built with only a name fall back to KeyInfo's defaults, so EV_CPU_ADDED is written
     * as "disabled:INFORMATIONAL".
     */
    private static KeyInfo eventKeys[] = {
       new KeyInfo (EV_CLIPPED_POLICY, EV_STATE_DISABLED, "MINOR"),
       new KeyInfo (EV_CPU_ADDED),
       new KeyInfo (EV_CPU_REMOVED),
       new KeyInfo (EV_SRD_DEPLOYED),
       new KeyInfo (EV_SRD_UNDEPLOYED),
       new KeyInfo (EV_LOG_MSG_SEVERE, EV_STATE_ENABLED, "CRITICAL"),
       new KeyInfo (EV_LOG_MSG_WARNING, EV_STATE_DISABLED, "MINOR"),
       new KeyInfo (EV_SRD_RESTORE_FAILURE, EV_STATE_ENABLED, "MAJOR"),
       new KeyInfo (EV_CLUSTER_REFORMED, EV_STATE_ENABLED, "MAJOR"),
       new KeyInfo (EV_SRD_COMM_ISSUE, EV_STATE_DISABLED, "MINOR")
    };

    /**
     * Enabled events only, keyed by event name.
     */
    private static LinkedHashMap cachedProps = null;
    /**
     * Insertion order is kept, so getEventKeys and getEventDescriptions return arrays whose
     * entries match index by index.
     */
    private Map eventDesc = new LinkedHashMap();
    /**
     * Computed when the class loads, before initCache runs, because static field initializers and
     * blocks run in textual order.
     */
    private static String pathname = Utils.getGwlmEtc() + "/conf/event.properties";
    /**
     * Only isFiltered checks this flag; getSeverity and the stored settings ignore it.
     */
    private static boolean globalEnabled = true;
    private static Properties fileProps = null;
    
    static {
        // This block must stay below the field declarations: placed above them, the initializer
        // "cachedProps = null" would run afterwards and wipe the cache.
        initCache();
    }
      
    /**
     * Provides event descriptions.
     */
    public EventStore() {
        eventDesc.put( EV_CLIPPED_POLICY,
            Utils.getMessageText(MessageKey.EVENT_CLIPPED_POLICY, null));
        eventDesc.put( EV_CPU_ADDED,
            Utils.getMessageText(MessageKey.EVENT_CPU_ADDED, null));
        eventDesc.put( EV_CPU_REMOVED,
            Utils.getMessageText(MessageKey.EVENT_CPU_REMOVED, null));
        eventDesc.put( EV_SRD_DEPLOYED,
            Utils.getMessageText(MessageKey.EVENT_SRD_DEPLOYED, null));
        eventDesc.put( EV_SRD_UNDEPLOYED,
            Utils.getMessageText(MessageKey.EVENT_SRD_UNDEPLOYED, null));
        eventDesc.put( EV_LOG_MSG_SEVERE,
            Utils.getMessageText(MessageKey.EVENT_LOG_MSG_SEVERE, null));
        eventDesc.put( EV_LOG_MSG_WARNING,
            Utils.getMessageText(MessageKey.EVENT_LOG_MSG_WARNING, null));
        eventDesc.put( EV_SRD_RESTORE_FAILURE,
            Utils.getMessageText(MessageKey.EVENT_SRD_RESTORE_FAILURE, null));
        eventDesc.put( EV_CLUSTER_REFORMED,
            Utils.getMessageText(MessageKey.EVENT_CLUSTER_REFORMED, null));
        eventDesc.put( EV_SRD_COMM_ISSUE,
            Utils.getMessageText(MessageKey.EVENT_SRD_COMM_ISSUE, null));
    }
    
    /**
     * Return the descriptions of all known events.
     */
    public String[] getEventDescriptions() {
        // Passing an empty String[] makes toArray allocate a correctly sized String[], which is
        // why the cast succeeds.
        String[] eventarray = new String[]{};
        return (String[])eventDesc.values().toArray( eventarray);
    }
 
    /**
     * Return the keys of all known events.
     */
    public String[] getEventKeys() {
        String[] eventarray = new String[]{};
        return (String[])eventDesc.keySet().toArray(eventarray);
    }
 
    /**
     * Disallow Events from being delivered.
     */
    public final static void disableEvents() { globalEnabled = false; }
 
    /**
     * Enable Events to be Delivered.
     */
    public final static void enableEvents() { globalEnabled = true; }
 
    /**
     * Return true if event is filtered, either because events are globally
     * disabled or because the event is not enabled.
     */
    public static boolean isFiltered(String type) {
       if (!globalEnabled) {
           return true;
       }
       // The cache holds only enabled events, so an unknown type, a disabled type or a null type
       // all return true.
       return cachedProps.get(type)==null;
    }
   
    /**
     * Load the properties file, creating it with defaults if missing.
     * Fail silently and let other classes take up the slack
     */
    private static void readFile() {
        FileInputStream is = null;
        // Reset before reading so fileProps is never null; if the read fails it stays empty,
        // initCache caches nothing, and every event is then filtered.
        fileProps = new Properties();
        
        try {
            File eventPropertiesFile = new File(pathname);
            if (!eventPropertiesFile.exists()) {
                // initFile puts the defaults into fileProps as it writes them, so the file need
                // not be read back.
                initFile();
            } else {
                is = new FileInputStream(pathname);
                fileProps.load(is);
            }
        } catch (Exception e) {
            Log.warning(Utils.getMessageText(
                        MessageKey.EVENT_READPROP_ERROR,
                        new Object[] {e.toString()}));
            Log.log(Level.WARNING, e);
        }

        // Closing happens outside the try so a stream that opened but failed during load is still
        // closed; if opening failed, is is still null.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Log.warning(Utils.getMessageText(
                            MessageKey.EVENT_CLOSEPROP_ERROR,
                            new Object[] {e.toString()}));
                Log.log(Level.WARNING, e);
            }
        }
    }
    
    /**
     * Called from readFile if the properties file doesn't already exist.
     * Writes the default settings; throws if the file is not writable.
     */
    private static void initFile() throws IOException, GwlmException {
        WritableFile f = new WritableFile(pathname);
        if (!f.isWritable()) {
            // This propagates to readFile's catch, which logs a warning; fileProps is still empty
            // at this point.
            throw new GwlmException(MessageKey.FILE_NO_WRITE,
                                    new Object[] { pathname });
        }
        // Each default is written as "state:SEVERITY", for example EV_LOG_MSG_SEVERE becomes
        // "enabled:CRITICAL".
        for (int i = 0; i < eventKeys.length; i++) {
            fileProps.setProperty(
                eventKeys[i].getName(),
                eventKeys[i].getDefaultState() + ":" +
                eventKeys[i].getDefaultSeverity());
        }
        
        FileOutputStream os = f.releaseOwnership();
        try {
            fileProps.store(os, null);
        } finally {
            // Inside finally, the stream is closed even when store throws.
            if (os != null) os.close();
        }
    }

    /**
     * Called from static{} block
     * Will fail silently and let others pick up the slack.
     */
    private static void initCache() {
        cachedProps = new LinkedHashMap();
        readFile();
        for (int i = 0; i < eventKeys.length; i++) {
            String value = fileProps.getProperty( eventKeys[i].getName());
            // Only names listed in eventKeys are read, so extra keys in the file never reach the
            // cache, though they remain in fileProps.
            if (value != null && value.split(":")[0].equals(EV_STATE_ENABLED)) {
                cachedProps.put(eventKeys[i].getName(), value);
            }
        }
    }

    /**
     * Replace all event settings and write them to the properties file.
     * Events missing from the given properties are written as disabled.
     */
    public static void setProperties(Properties props) {
        // The cache is rebuilt from scratch, so any event not enabled in props stops passing
        // isFiltered.
        cachedProps = new LinkedHashMap();
        Properties tempProps = new Properties();
        for (int i = 0; i < eventKeys.length; i++) {
            String value = props.getProperty(eventKeys[i].getName());
            // A missing entry becomes "disabled:INFORMATIONAL" whatever its KeyInfo default is.
            // Present values are stored unchecked.
            if (value == null) {
                value = EV_STATE_DISABLED + ":INFORMATIONAL";
            } else if (value.split(":")[0].equals(EV_STATE_ENABLED)) {
                cachedProps.put( eventKeys[i].getName(), value);
            }
            tempProps.setProperty(eventKeys[i].getName(), value);
        }
        // Replacing fileProps keeps getSeverity's fallback and later write() calls consistent with
        // what was just saved.
        fileProps = tempProps;
        writeProperties(tempProps);
    }
       
    /**
     * Return the settings of the cached events.
     */
    public static Properties getEnabledEvents() {
        Properties props = new Properties();

        for (int i = 0; i < eventKeys.length; i++) {
            // The loop runs over eventKeys rather than the cache, so names added through
            // setEventConfig that are not in the table are left out.
            String value = (String)cachedProps.get( eventKeys[i].getName());
            if (value != null) {
                props.setProperty(eventKeys[i].getName(), value);
            }
        }
        return props;
    }
    
    /**
     * Modify a single event setting.
     */
    public static void setEventConfig( String eventName, String state, String severity) {
        // Only severity is upper-cased, so ("enabled", "major") gives "enabled:MAJOR". A null
        // state or severity throws NullPointerException.
        String val = state + ":" + severity.toUpperCase();

        if (state.equals(EV_STATE_ENABLED)) {
            // Takes effect for isFiltered immediately, but nothing reaches disk until write() is
            // called.
            cachedProps.put(eventName, val);
        } else {
            cachedProps.remove(eventName);
        }

        /* make sure this is in place for write to work right */
        fileProps.setProperty(eventName, val);
    }
    
    /**
     * Write out the current settings.
     */
    public static void write() throws PropertyException {
        String value;
        // Copies enabled values from the cache back into fileProps. Disabled values are already
        // there through setEventConfig, so the whole of fileProps, including unknown keys loaded
        // from the file, is then saved.
        for (int i = 0; i < eventKeys.length; i++) {
            value = (String)cachedProps.get(eventKeys[i].getName());
            if (value != null) {
                fileProps.setProperty(eventKeys[i].getName(), value);
            }
        }
        writeProperties(fileProps);
    }
    
    /**
     * Write Properties; errors are logged, not thrown.
     */
    private static void writeProperties(Properties props) {
        FileOutputStream os = null;
        try {
            // Opening the stream truncates any existing file before the new contents are stored.
            os = new FileOutputStream(pathname);
            props.store(os, null);
        } catch (IOException e) {
            Log.warning(Utils.getMessageText(
                           MessageKey.EVENT_WRITEPROP_ERROR,
                           new Object[] {e.toString()}));
            Log.log(Level.WARNING, e);
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                Log.warning(Utils.getMessageText(
                               MessageKey.EVENT_CLOSEPROP_ERROR,
                               new Object[] {e.toString()}));
                Log.log(Level.WARNING, e);
            }
        }
    }

    /**
     * Return the severity configured for the event's type.
     */
    public static String getSeverity(GwlmEvent event) {
        // Looks up the event's type only, so this gives the same answer as getSeverity(String).
        return getSeverity(event.getType());
    }

    public static String getSeverity(String type) {
        /*
         * Enabled events come from the cache; otherwise fall back to the
         * raw file properties.
         */
        String value = (String)cachedProps.get(type);
        // Disabled events are not cached, so their severity comes from the file properties; a type
        // in neither gives null.
        if (value == null) {
            value = fileProps.getProperty(type);
            if ( value == null) {
                return null;
            }
        }
        // "enabled:MAJOR" yields "MAJOR". A stored value without a colon throws
        // ArrayIndexOutOfBoundsException here.
        return value.split(":")[1];
    }
   
    /**
     * Event key with its default state and severity.
     */
    private static class KeyInfo {
       
        private String keyName;
        /**
         * Used by the single-argument constructor, and written into the file by initFile.
         */
        private String defaultState = "disabled";
        private String defaultSeverity = "INFORMATIONAL";
       
        public KeyInfo(String keyName) {
            this.keyName = keyName;
        }
       
        public KeyInfo(String keyName, String defaultState,
                       String defaultSeverity)
        {
            this.keyName = keyName;
            this.defaultState = defaultState;
            this.defaultSeverity = defaultSeverity;
        }
       
        public String getName() {
            return keyName;
        }
       
        public String getDefaultState() {
            return defaultState;
        }
       
        public String getDefaultSeverity() {
            return defaultSeverity;
        }
    }
}
