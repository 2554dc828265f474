/*
 * Keeps resource domain descriptors, policy descriptors and workloads in three sorted maps keyed
 * by Long id, and saves them to a single serialized file. Each operation takes an exclusive lock
 * on the file's first byte and reads all three maps back from the file. It then changes at most
 * one map, writes all three back from offset zero and releases the lock, so the static maps only
 * mirror the last read. The static initializer opens one descriptor that a RandomAccessFile and
 * both streams share, and seeds default policies when the file is empty.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;

class Config {
    private static String fileName;
    private static TreeMap rdds;
    private static TreeMap pds;
    private static TreeMap wklds;
    /**
     * Next container id counter; it lives only in memory and is never written to the file.
     */
    private static long nextCDID;
    /**
     * Its channel position is shared with instream and outstream, which wrap the same file
     * descriptor.
     */
    private static RandomAccessFile raf;
    private static FileInputStream instream;
    private static FileOutputStream outstream;
    /**
     * Non-null only between a successful lock() and the matching release().
     */
    private static FileLock fileLock;
    /**
     * Setup failure kept so that lock() can rethrow it; the class still loads when opening fails.
     */
    private static Exception initEx;

    static {
        fileName = Utils.getGwlmEtc() + "/config.serialized";
        rdds = new TreeMap();
        pds = new TreeMap();
        wklds = new TreeMap();
        nextCDID = 1L;
        initEx = null;
        try {
            File f = new File(fileName);
            // Mode "rw" creates the file when absent, so a zero length below means the file is new
            // or empty.
            raf = new RandomAccessFile(f, "rw");
            instream = new FileInputStream(raf.getFD());
            outstream = new FileOutputStream(raf.getFD());
            if (f.length() == 0L)
                initialize();
        } catch (Exception ex) {
            Log.log(Level.SEVERE, ex);
            initEx = ex;
        }
    }

    private Config() {}

    /**
     * Empties all three maps, then stores each default policy under its own id. Each putWithMap
     * call reads and rewrites the whole file, and a final locked write saves the result once more.
     */
    static void initialize() throws IOException, ClassNotFoundException {
        clear();
        PolicyDescriptor[] defpds = PDFactory.getDefaults();
        for (int i = 0; i < defpds.length; i++)
            putWithMap(new Long(defpds[i].getID()), defpds[i], pds);
        lock();
        try {
            write();
        } finally {
            release();
        }
    }

    private static synchronized void lock() throws IOException {
        // The setup failure is rethrown only when the file never opened: an IOException or
        // RuntimeException as it is, anything else wrapped in ExceptionInInitializerError.
        if (null == raf && initEx != null)
            if (initEx instanceof IOException)
                throw ((IOException) initEx);
            else if (initEx instanceof RuntimeException)
                throw ((RuntimeException) initEx);
            else
                throw new ExceptionInInitializerError(initEx);
        // Moves the shared position to the start so that the next read() or write() begins at
        // offset zero.
        raf.getChannel().position(0L);
        // Exclusive lock on the first byte guards the whole file
        fileLock = raf.getChannel().lock(0L, 1L, false);
    }

    private static synchronized void release() throws IOException {
        // Precondition: lock() succeeded and release() has not yet been called for it.
        assert fileLock != null;
        fileLock.release();
        fileLock = null;
    }

    private static synchronized boolean isLocked() throws IOException {
        boolean ret = false;
        try {
            // True when the file is unopened, this class already holds the lock, or tryLock
            // returns null because another program holds the region.
            ret = raf == null || fileLock != null
                    || raf.getChannel().tryLock(0L, 1L, false) == null;
        } catch (OverlappingFileLockException ex) {
            ret = true;
        } finally {
            // Runs on every path so that the position is left at zero.
            raf.getChannel().position(0L);
        }
        return ret;
    }

    static synchronized void clear() throws IOException {
        lock();
        try {
            rdds = new TreeMap();
            pds = new TreeMap();
            wklds = new TreeMap();
            write();
        } finally {
            release();
        }
    }

    /**
     * Each call starts a fresh object stream at offset zero, with its header followed by rdds, pds
     * and wklds in that order; read() must use the same order. The stream is flushed rather than
     * closed, because closing it would also close outstream beneath it.
     */
    private static synchronized void write() throws FileNotFoundException, IOException {
        assert rdds != null && pds != null && raf != null && outstream != null;
        raf.getChannel().position(0L);
        ObjectOutputStream outp = new ObjectOutputStream(new BufferedOutputStream(outstream));
        outp.writeObject(rdds);
        outp.writeObject(pds);
        outp.writeObject(wklds);
        outp.flush();
    }

    /**
     * Replaces all three maps with the file contents, dropping any in-memory change that was never
     * written.
     */
    private static synchronized void read()
            throws IOException, ClassNotFoundException {
        assert raf != null && instream != null;
        raf.getChannel().position(0L);
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(instream));
        rdds = (TreeMap) in.readObject();
        pds = (TreeMap) in.readObject();
        wklds = (TreeMap) in.readObject();
    }

    // Returns the smallest id not yet used as a key in the given map
    private static synchronized long uniqueIDWithMap(Map map)
            throws IOException, ClassNotFoundException {
        long newid = -1;
        int i = 0;
        lock();
        assert map == rdds || map == pds || map == wklds;
        // The caller's map must be matched against the fields before read(), because read() puts
        // new map objects in those fields and the passed reference would then match none of them.
        boolean ispd = map == pds;
        boolean iswkld = map == wklds;
        try {
            read();
            Map targetmap = ispd ? pds : (iswkld ? wklds : rdds);
            // Checking 0 through size+1 always finds a gap, since size keys cannot fill size+1
            // candidates. Keys {0,1,2} give 3, and keys {1,5} give 0.
            for (; i <= targetmap.size() + 1; i++)
                if (!targetmap.containsKey(new Long(i))) {
                    newid = i;
                    break;
                }
            // The maps are saved unchanged; the id is not reserved and stays free only until
            // something is stored under it.
            write();
        } finally {
            release();
        }
        return newid;
    }

    private static synchronized void putWithMap(Long id, Object desc, Map map)
            throws IOException, ClassNotFoundException {
        lock();
        assert map == rdds || map == pds || map == wklds;
        boolean ispd = (map == pds);
        boolean iswkld = (map == wklds);
        try {
            read();
            (ispd ? pds : (iswkld ? wklds : rdds)).put(id, desc);
            write();
        } finally {
            release();
        }
    }

    private static synchronized void removeWithMap(Map map, Long id)
            throws IOException, ClassNotFoundException {
        lock();
        assert map == pds || map == rdds || map == wklds;
        boolean ispd = (map == pds);
        boolean iswkld = (map == wklds);
        try {
            read();
            (ispd ? pds : (iswkld ? wklds : rdds)).remove(id);
            write();
        } finally {
            release();
        }
    }

    static synchronized void putDescriptor(PolicyDescriptor pd)
            throws IOException, ClassNotFoundException {
        putWithMap(new Long(pd.getID()), pd, pds);
    }

    static synchronized void putDescriptor(ResourceDomainDescriptor rdd)
            throws IOException, ClassNotFoundException {
        putWithMap(new Long(rdd.getID()), rdd, rdds);
    }

    static synchronized void putDescriptor(Workload wkld)
            throws IOException, ClassNotFoundException {
        putWithMap(new Long(wkld.getID()), wkld, wklds);
    }

    static synchronized void removeDescriptor(PolicyDescriptor pd)
            throws IOException, ClassNotFoundException {
        removeWithMap(pds, new Long(pd.getID()));
    }

    static synchronized void removeDescriptor(ResourceDomainDescriptor rdd)
            throws IOException, ClassNotFoundException {
        removeWithMap(rdds, new Long(rdd.getID()));
    }

    static synchronized void removeDescriptor(Workload wkld)
            throws IOException, ClassNotFoundException {
        removeWithMap(wklds, new Long(wkld.getID()));
    }

    static synchronized long uniquePDID()
            throws IOException, ClassNotFoundException {
        return uniqueIDWithMap(pds);
    }

    static synchronized long uniqueRDDID()
            throws IOException, ClassNotFoundException {
        return uniqueIDWithMap(rdds);
    }

    static synchronized long uniqueCDID()
            throws IOException, ClassNotFoundException {
        // continue past the container IDs already stored
        ResourceDomainDescriptor[] stored = readAllRDDs();
        // Raises the counter to the largest container id found in any stored resource domain.
        for (int r = 0; r < stored.length; r++) {
            ContainerDescriptor[] cds = stored[r].getContainerDescriptors();
            for (int i = 0; i < cds.length; i++)
                nextCDID = Math.max(nextCDID, cds[i].getID());
        }
        // With the counter at 1 and stored ids 4 and 7, the counter rises to 7 and 8 is returned.
        // Another call on the same data returns 9, so each call yields a new id whether or not it
        // gets stored.
        nextCDID += 1;
        return nextCDID;
    }

    static synchronized long uniqueWkldID()
            throws IOException, ClassNotFoundException {
        return uniqueIDWithMap(wklds);
    }

    static synchronized PolicyDescriptor[] readAllPDs()
            throws IOException, ClassNotFoundException {
        lock();
        try {
            read();
            // TreeMap values come out in ascending id order.
            return (PolicyDescriptor[]) pds.values().toArray(
                    new PolicyDescriptor[0]);
        } finally {
            release();
        }
    }

    static synchronized ResourceDomainDescriptor[] readAllRDDs()
            throws IOException, ClassNotFoundException {
        lock();
        try {
            read();
            Iterator rddlist = rdds.entrySet().iterator();
            Stack rddstack = new Stack();
            while (rddlist.hasNext()) {
                ResourceDomainDescriptor rdd = (ResourceDomainDescriptor)
                        ((Map.Entry) rddlist.next()).getValue();
                // For each container, every attached policy is replaced by the entry stored under
                // the same id in pds. The returned descriptors therefore carry the policy map's
                // version of each policy.
                ContainerDescriptor[] cds = rdd.getContainerDescriptors();
                for (int i = 0; i < cds.length; i++) {
                    PolicyDescriptor[] policies =
                            cds[i].getPolicyDescriptors();
                    for (int j = 0; j < policies.length; j++) {
                        // Each attached policy id must be present in pds; with assertions off, a
                        // missing id makes pds.get return null.
                        assert pds.containsKey(new Long(policies[j].getID()));
                        cds[i].detachPolicy(policies[j]);
                        cds[i].attachPolicy((PolicyDescriptor) pds.get(
                                new Long(policies[j].getID())));
                    }
                }
                // Pushed in ascending id order, and Stack.toArray lists items from the bottom, so
                // the array keeps that order.
                rddstack.push(rdd);
            }
            return (ResourceDomainDescriptor[]) rddstack.toArray(
                    new ResourceDomainDescriptor[0]);
        } finally {
            release();
        }
    }

    static synchronized Workload[] readAllWklds()
            throws IOException, ClassNotFoundException {
        lock();
        try {
            read();
            Iterator wklist = wklds.entrySet().iterator();
            Stack wklstack = new Stack();
            while (wklist.hasNext()) {
                Workload wkld = (Workload) ((Map.Entry) wklist.next()).getValue();
                // Each workload's policies are rebound to the pds entries with matching ids, in
                // the same way as for containers in readAllRDDs.
                PolicyDescriptor[] policies = wkld.getPolicyDescriptors();
                for (int j = 0; j < policies.length; j++) {
                    assert pds.containsKey(new Long(policies[j].getID()));
                    wkld.detachPolicy(policies[j]);
                    wkld.attachPolicy((PolicyDescriptor) pds.get(new Long(policies[j].getID())));
                }
                wklstack.push(wkld);
            }
            return (Workload[]) wklstack.toArray(new Workload[0]);
        }
        finally {
            release();
        }
    }
}
