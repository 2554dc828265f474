package com.hp.gwlm.util;

import com.hp.gwlm.common.MessageKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * PropertiesFile wraps the common case of Properties files stored on the file
 * system.  The case where the file does not exist is a supported and expected
 * scenario and will not prevent use of the object.
 * <p>
 * Closing the stream is synchronized because finalize() may run on another
 * thread.
 */
public class PropertiesFile extends Properties {
    /**
     * Absent or unreadable files are logged. The object still works, returning the defaults passed
     * in.
     */
    private String filename;
    private FileInputStream fis;
    private boolean loadFailed;

    public PropertiesFile(String filename) {
        this(new Properties(),filename);
    }

    public PropertiesFile(Properties deflt, String filename) {
        super(deflt);
        this.filename = filename;
        try {
            fis = new FileInputStream(filename);
        } catch (IOException e) {
            // A file that cannot be opened is logged at WARNING. A failure while reading it is
            // logged only at INFO.
            Log.warning(Utils.getMessageText(MessageKey.IO_ERROR_PROPERTY, new Object[]{filename, e.getMessage()}));
            Log.log(Level.FINEST, e);
            loadFailed = true;
        }
        // load() always closes the stream, so it is open only during construction.
        load();
    }

    /**
     * A fallback close. After construction fis is already null, so this does nothing.
     */
    public void finalize() {
        close();
    }

    /**
     * If the stream was successfully opened for a file, this method will
     * attempt to actually load it.  If the attempt fails, it will log,
     * exit cleanly, leaving your PropertiesFile object with defaults in
     * place.  This method calls close().
     */
    private void load() {
        try {
            if (fis != null) {
                load(fis);
            }
        } catch (IOException e) {
            // Properties.load adds entries as it reads them, so entries read before the error stay
            // in place.
            Log.info(Utils.getMessageText(MessageKey.IO_ERROR_PROPERTY, new Object[]{filename, e.getMessage()}));
            Log.log(Level.FINEST, e);
            loadFailed = true;
        } finally {
            close();
        }
    }

    public boolean didLoadFail() {
        return loadFailed;
    }

    /**
     * This method will close the underlying file input stream.
     */
    private void close() {
        try {
            // The lock stops the finalizer thread and another caller from closing the stream
            // twice. Setting fis to null makes any later close a no-op.
            synchronized(this) {
                if (fis != null) { fis.close(); fis = null; }
            }
        } catch (IOException e) {
            Log.log(Level.FINEST,e);
        }
    }
}
