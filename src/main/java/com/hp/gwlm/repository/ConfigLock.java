/*
 * Guards edit sessions with an exclusive, non-waiting lock on byte 0 of a lock file. lock() writes
 * the owner string and the session id, the current time in milliseconds, into the file as two
 * writeUTF strings. getCurrentOwner() reads them back for error messages, and unlock() needs that
 * id or OVERRIDE_SESSION_ID. The raf, lock and id fields are set together on success and cleared
 * by unlock() or errorCleanup(), with id -1 meaning no session.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Date;
import java.util.logging.Level;

class ConfigLock {
    private File name;
    private String owner;
    private FileLock lock;
    private RandomAccessFile raf;
    private long id = -1;

    /**
     * Passing this to unlock() releases the lock whatever session holds it.
     */
    public static final long OVERRIDE_SESSION_ID = -1;

    ConfigLock() {
        name = new File(Utils.getCMSLockFile());
    }

    /**
     * Reads the owner before releasing, since getCurrentOwner needs the still-open file, then
     * drops lock and file and returns the owner text for the error message.
     */
    private String errorCleanup() {
        String owner = "Lock not held.";
        try {
            owner = getCurrentOwner();
        } catch (ConfigException ex) {
            Log.log(Level.FINEST, ex);
        }
        try {
            if (lock != null)
                lock.release();
        } catch (IOException ex) {
            Log.log(Level.FINEST, ex);
        }
        try {
            if (raf != null)
                raf.close();
        } catch (IOException ex) {
            Log.log(Level.FINEST, ex);
        }
        lock = null;
        raf = null;
        return owner;
    }

    synchronized long lock(String owner)
            throws ConfigException, ConfigLockException {
        this.owner = owner;
        try {
            // A missing lock file, for example after remove(), discards any lock fields this
            // object still has so a new lock can be taken; otherwise set fields mean this object
            // already holds the lock.
            if (!name.exists()) {
                raf = null;
                lock = null;
            } else if (raf != null || lock != null) {
                throw new ConfigLockException(
                        MessageKey.REPOSITORY_LOCK_HELD,
                        new Object[]{getCurrentOwner()});
            }
            if (!name.exists())
                name.createNewFile();
            try {
                raf = new RandomAccessFile(name, "rw");
                // tryLock returns null when another process holds byte 0 and throws
                // OverlappingFileLockException when this JVM already does; each ends in
                // errorCleanup and REPOSITORY_LOCK_HELD.
                lock = raf.getChannel().tryLock(0, 1, false);
            } catch (IOException _ioe) {
                String ownerStr = errorCleanup();
                throw new ConfigLockException(
                        MessageKey.REPOSITORY_LOCK_HELD,
                        new Object[]{ownerStr});
            } catch (OverlappingFileLockException ofle) {
                String ownerStr = errorCleanup();
                throw new ConfigLockException(
                        MessageKey.REPOSITORY_LOCK_HELD,
                        new Object[]{ownerStr});
            }
            if (lock == null) {
                String ownerStr = errorCleanup();
                throw new ConfigLockException(
                        MessageKey.REPOSITORY_LOCK_HELD,
                        new Object[]{ownerStr});
            }
            try {
                // Record the owner and the session id (the lock time) in the lock file
                raf.seek(0);
                raf.writeUTF(owner);
                id = System.currentTimeMillis();
                raf.writeUTF(Long.toString(id));
                // Cuts off bytes left from a longer earlier owner so the file holds exactly the
                // two strings.
                raf.setLength(raf.getFilePointer());
            } catch (IOException e) {
                errorCleanup();
                // ConfigException is not an IOException, so the outer catch below does not handle
                // it again.
                throw new ConfigException(e);
            }
            return id;
        } catch (IOException ex) {
            errorCleanup();
            throw new ConfigException(ex);
        }
    }

    synchronized void unlock(long sessionID)
            throws ConfigException, ConfigLockException {
        if (raf == null || lock == null) {
            throw new ConfigLockException(
                    MessageKey.REPOSITORY_LOCK_NOT_HELD);
        }
        // For example, unlock(5) while id is 42 fails with REPOSITORY_LOCK_NOT_OWN, while
        // unlock(42) or unlock(-1) proceeds.
        if (id != sessionID && sessionID != OVERRIDE_SESSION_ID) {
            throw new ConfigLockException(
                    MessageKey.REPOSITORY_LOCK_NOT_OWN,
                    new Object[]{getCurrentOwner()});
        }
        try {
            // id is reset before the release, so it stays -1 even if release or close throws.
            id = -1;
            lock.release();
            lock = null;
            raf.close();
            raf = null;
        } catch (IOException e) {
            throw new ConfigException(e);
        }
    }

    synchronized String getCurrentOwner() throws ConfigException {
        try {
            if (raf == null)
                return "Lock not held.";
            raf.seek(0);
            String storedOwner = raf.readUTF();
            String dateMillis = raf.readUTF();
            // Turns the stored millisecond text into a Date, giving text of the form "owner
            // (date)".
            return storedOwner + " (" + new Date(
                    Long.valueOf(dateMillis).longValue()) + ")";
        } catch (IOException e) {
            throw new ConfigException(e);
        }
    }

    synchronized void remove() {
        name.delete();
    }

    synchronized boolean isValidSession(long sessionID) {
        // Only the id returned by the latest successful lock() matches; after unlock() id is -1.
        assert sessionID != 0;
        return id == sessionID;
    }

    synchronized boolean isLocked() {
        try {
            if (raf == null)
                return false;
            // While this object holds the lock, the overlapping tryLock throws and is reported as
            // locked; an I/O error also counts as locked.
            return raf.getChannel().tryLock(0, 1, false) == null;
        } catch (OverlappingFileLockException ofle) {
            return true;
        } catch (IOException ex) {
            return true;
        }
    }
}
