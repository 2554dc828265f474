package com.hp.gwlm.util;

import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Static front for one java.util.logging Logger. warning and severe also dispatch an event
 * carrying the message.
 */
public class Log {

    private static Logger gwlmLogger = null;
    private static String hostname = null;

    private static final String    PROP_LEVEL    = "com.hp.gwlm.util.Log.logLevel";
        private static final String    PROP_CONSOLE    = "com.hp.gwlm.util.Log.ConsoleHandler";
    private static final String PROP_FSIZE    = "com.hp.gwlm.util.Log.logFileSize";

    private static final String    PROP_NFILES   = "com.hp.gwlm.util.Log.logNFiles";

    private static final String LOG_DIR         = Utils.getGwlmVar();
    private static final String    VSE_LOG_DIR     = Utils.getVSEVar() + "/logs";

    /** Log file that gets written for gwlmagent */
    public static final String     LOG_NODE        = LOG_DIR + "/gwlmagent.log";
    /** Log file that gets written by gwlmcmsd */
    public static final String    LOG_CMSD        = LOG_DIR + "/gwlmcmsd.log";
    /** Log file that gets written by the configuration initializer */
    public static final String    LOG_INIT        = VSE_LOG_DIR + "/gwlminitconfig.log";

    public static final String     FINEST          = "FINEST";

    // static initializer
    static {
        // The class initializer always installs a logger on the agent log. The shortcut methods
        // therefore work before any setLogger call.
        try {
            // The hostname is looked up once. It is stamped on every formatted line and every
            // event, and is "unknown" if the lookup fails.
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            hostname = "unknown";
        }
        // initialize the default logger to LOG_NODE
        initLogger(LOG_NODE, Utils.getGwlmNodeProperties());
    }

    /**
     * Set logger for all application logging.
     * @param logName path to the logging file
     */
    public static void setLogger(String logName) {
        // Only the three known paths are recognized, and any other name leaves the current logger
        // in place. LOG_INIT reads the CMS properties.
        if ( logName.equals(LOG_NODE) ) {
            initLogger(logName, Utils.getGwlmNodeProperties());
        } else if ( logName.equals(LOG_CMSD) ) {
            initLogger(logName, Utils.getGwlmCMSProperties());
        } else if ( logName.equals(LOG_INIT) ) {
            initLogger(logName, Utils.getGwlmCMSProperties());
        }
    }

    /**
     * Get logger for all application logging.
     * @return Logger object for the gWlm application.
     */
    public static Logger getLogger() {
        return gwlmLogger;
    }

    /**
     * This method is a shortcut for logger.config()
     *
     * @param msg  The message to log
     */
    public static void config(String msg) {
        // All shortcuts rely on gwlmLogger, which the class initializer sets.
        gwlmLogger.config(msg);
    }

    /**
     * This method is a shortcut for logger.fine()
     * @param msg  The message to log
     */
    public static void fine(String msg) {
        gwlmLogger.fine(msg);
    }

    /**
     * This method is a shortcut for logger.finer()
     * @param msg  The message to log
     */
    public static void finer(String msg) {
        gwlmLogger.finer(msg);
    }

    /**
     * This method is a shortcut for logger.finest()
     * @param msg  The message to log
     */
    public static void finest(String msg) {
        gwlmLogger.finest(msg);
    }

    /**
     * This method is a shortcut for logger.info()
     * @param msg  The message to log
     */
    public static void info(String msg) {
        gwlmLogger.info(msg);
    }

    /**
     * This method is a shortcut for logger.isLoggable()
     * @param l the Log Level
     * @return true if the logger is currently configured to log the given message, false otherwise.
     */
    public static boolean isLoggable(Level l) {
        return gwlmLogger.isLoggable(l);
    }

    /**
     * This method encapsulates all of the business logic required to dispatch
     * the Severe or Warning events.
     * @param msg The message that was logged.
     * @param eventType The type of event that will be dispatched
     */
    private static void sendEvent(String msg, String eventType) {
        String eventStr;
        // This compares references, not contents. It matches because callers pass the literal, and
        // string literals are interned. Any other string maps to "Warning".
        if (eventType == "EV_LOG_MSG_SEVERE") {
            eventStr = "Severe";
        } else {
            eventStr = "Warning";
        }

        String[] eventBuffer = {
            "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
            "<event>",
            "<labelTitle>gWLM " + eventStr + " Log file entry</labelTitle>",
            "<labelNimbusName>Hostname</labelNimbusName>",
            "<sysNimbusName>" + hostname + "</sysNimbusName>",
            "<labelLongDescription>Log entry</labelLongDescription>",
            "<sysLongDescription>" + msg + "</sysLongDescription>",
            "</event>",
        };
        EventDispatcher disp = new EventDispatcher();
        GwlmEvent e = new GwlmEvent(eventType, eventBuffer);
        disp.send(e);
    }

    /**
     * This method is a shortcut for logger.severe()
     * Writes the Log message and also sends severe log event.
     * @param msg  The message to log
     */
    public static void severe(String msg) {
        // The event is sent even when the logger's level filters out the record.
        gwlmLogger.severe(msg);
        sendEvent(msg, "EV_LOG_MSG_SEVERE");
    }

    /**
     * This method is a shortcut for logger.warning()
     * Writes the Log message and also sends warning log event.
     * @param msg  The message to log
     */
    public static void warning(String msg) {
        gwlmLogger.warning(msg);
        sendEvent(msg, "EV_LOG_MSG_WARNING");
    }

    /**
     * This method is a shortcut for logger.log()
     * Writes the Log message and also sends a Log event on warning and severe
     * messages.
     *
     * @param level Message level
     * @param msg  The message to log
     */
    public static void log(Level level, String msg) {
        gwlmLogger.log(level, msg);
        // Only the exact WARNING and SEVERE instances send events. A custom Level with the same
        // value does not.
        if (level == Level.WARNING) {
            sendEvent(msg, "EV_LOG_MSG_WARNING");
        } else if (level == Level.SEVERE) {
            sendEvent(msg, "EV_LOG_MSG_SEVERE");
        }
    }

    /**
     * This method is a shortcut for logger.log()
     * Writes the Log messages and also sends a Log event on warning and severe
     * messages.
     *
     * @param level Message level
     * @param msgs  The messages to log
     */
    public static void log(Level level, String[] msgs) {
        for (int i = 0; i < msgs.length; i++) {
            // Each element is logged separately, so each warning or severe element sends its own
            // event.
            log(level, msgs[i]);
        }
    }

    /**
     * This method is a shortcut for logger.log() for stack traces
     *
     * @param level Message Level
     * @param t The Throwable object whose stack trace will be generated.
     */
    public static void log(Level level, Throwable t) {
        // Stack traces are logged without sending any event, even at SEVERE.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        String str = sw.toString();
        gwlmLogger.log(level, str);
    }

    /**
     * Set log level.  Takes a String as input to make it easier and more
     * resilient in dealing with the property file.
     * @param level the desired level as a String.  Non-existent levels
     * default to WARNING.
     * @param logName path to the log file
     */
    public static void setLevel(String level, String logName) {

        assert (!consoleOn || (consoleHandler != null));

        assert (gwlmLogger != null);

        // Unrecognized names fall back to WARNING, and matching ignores case. A null level throws
        // NullPointerException.
        Level newLevel = Level.WARNING;

        // we do equalsIgnoreCase() here for legibility and safety
        if (level.equalsIgnoreCase("SEVERE")) {
            newLevel = Level.SEVERE;
        } else if (level.equalsIgnoreCase("WARNING")) {
            newLevel = Level.WARNING;
        } else if (level.equalsIgnoreCase("INFO")) {
            newLevel = Level.INFO;
        } else if (level.equalsIgnoreCase("CONFIG")) {
            newLevel = Level.CONFIG;
        } else if (level.equalsIgnoreCase("FINE")) {
            newLevel = Level.FINE;
        } else if (level.equalsIgnoreCase("FINER")) {
            newLevel = Level.FINER;
        } else if (level.equalsIgnoreCase("FINEST")) {
            newLevel = Level.FINEST;
        } // no else block needed b/c of default Level higher up

        // Set the new Level on each Logger and Handler object.

        // this will be `null` if the file handler could not be created
        if ( fileHandler != null )
        {
            fileHandler.setLevel(newLevel);
        }
         if ( consoleOn )
         {
             consoleHandler.setLevel(newLevel);

         }
        // The logger's own level applies too, so records below it are dropped before any handler
        // sees them.
        gwlmLogger.setLevel(newLevel);

    } // end setLevel

    private static boolean consoleOn;
    private static FileHandler fileHandler;
    private static ConsoleHandler consoleHandler;
    /**
     * Reads console, level, size and file-count settings from logProps. A missing or unreadable
     * file leaves the defaults: console off, WARNING, 20 MB, 3 files.
     */
    private static void initLogger(String logName, String logProps) {

        /* The rotating file handler is opened in append mode. */

        String strogConsole = "off";
        String strogLevel    = "WARNING";
        String strogSize     = "20";
        String strogNFiles    = "3";
        FileInputStream fis = null;

        try {
            // Reset first so a console setting from an earlier call does not carry over.
            consoleOn = false;
            // Try to load in properties specific to the source of the logging
            // calls.
            File f = new File(logProps);
            if ( f.canRead() && f.exists() ) {
                fis = new FileInputStream(f);
                Properties imports = new Properties();
                imports.load(fis);
                strogConsole = imports.getProperty(PROP_CONSOLE, "off");
                strogLevel = imports.getProperty(PROP_LEVEL, "WARNING");
                strogSize  = imports.getProperty(PROP_FSIZE, "20"); // in MB
                strogNFiles = imports.getProperty(PROP_NFILES, "3");
            }
            else
            {
                strogConsole = "off";
                strogLevel    = "WARNING";
                strogSize     = "20";
                strogNFiles    = "3";
            }

            if ( strogConsole.equalsIgnoreCase("on") )
            {
                consoleOn = true;
            }

        } catch (Exception e) {
            // Logging is not critical; keep whatever settings were read.
        } // end catch
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // Just keep going
            } // end catch
        } // end finally

        // If the size or file count is not a valid number, use the defaults.
        int logSize = 20;
        int logNFiles = 3;
        try {
            try {
                // Integer.decode accepts hex and octal: "0x10" is 16, and "020" is also 16. If
                // either value fails to parse, both fall back to the defaults.
                logSize = Integer.decode(strogSize).intValue();
                logNFiles = Integer.decode(strogNFiles).intValue();
            } catch (Exception e) {
                logSize = 20;
                logNFiles = 3;
            }

            if ( consoleOn )
            {
                consoleHandler = new ConsoleHandler();
                consoleHandler.setFormatter(new LogFormatter());

            }

            // -1 selects a single file using the FileHandler's configured defaults for limit,
            // count and append.
            if ( logSize == -1 )
            {
                fileHandler = new FileHandler(logName);
            }
            else
            {
                // The size is in MB. Example: 20 gives 20 * 1024 * 1024 = 20,971,520 bytes per
                // file, rotated across logNFiles files. Sizes of 2048 or more overflow int, and
                // the resulting exception is swallowed below. logName is a FileHandler pattern, so
                // '%' sequences in it are expanded.
                fileHandler = new FileHandler(logName, logSize * 1024 * 1024, logNFiles, true);
            }

            // configure the formatter and handler
            fileHandler.setFormatter(new LogFormatter());

        } catch (Exception e) {
        }

        // Logger.getLogger returns the same instance for the same path. That is why old handlers
        // are removed first.
        Logger logger = Logger.getLogger(logName);

        // remove existing handlers and add a new one
        final Handler handlers[] = logger.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            // Removing the existing handlers keeps repeated setLogger calls from writing each
            // record more than once.
            logger.removeHandler( handlers[i] );
        }

        // Keeps records from also reaching the root logger's handlers.
        logger.setUseParentHandlers(false);

        gwlmLogger = logger; // global reference to the our Logger

        // Must run after gwlmLogger is assigned, because setLevel asserts it is set, and after the
        // handlers exist, so they get the level too.
        setLevel(strogLevel, logName); // set the logging level

        if ( fileHandler != null ) {
            logger.addHandler(fileHandler);
        }

        if ( consoleHandler != null ) {
            logger.addHandler(consoleHandler);
        }

    } // end initLogger


    /* Formatter for logs */
    private static class LogFormatter extends Formatter {

        /**
         * Constructor
         */
        public LogFormatter() {
            super();
        }

        /**
         * Format a log record
         * @param rec The log record to format
         * @return the formatted log record in a string.
         */
        public String format ( LogRecord rec ) {
            StringBuffer buf = new StringBuffer();
            buf.append(
                Utils.getDate("MMM dd, yyyy H:mm:ss", new Date(rec.getMillis()))
            );
            buf.append(" ");
            // Output looks like "<date> <host>: <LEVEL> <message>". The raw message is used, so
            // parameters are not substituted and any attached throwable is not printed.
            buf.append(Log.hostname).append(": ").append(rec.getLevel()).append(" ").append(rec.getMessage()).append(" ").append(System.getProperty("line.separator"));
            return(buf.toString());
        }

    } // end LogFormatter
} // end class
