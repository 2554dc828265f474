/*
 * Builds and holds one simulated machine configuration, read from the XML file named by the
 * com.hp.gwlm.os.sim.config system property. Loading runs three steps in a fixed order. First it
 * parses the complex, an optional npar, exactly one host (plain, HPVM host or vpar), and the
 * psets, FSS groups, MRGs and HPVM guests into sorted maps. Next it creates the CPUs and hands
 * them to psets. Last it checks the result. After loading, synchronized accessors and
 * create/destroy methods move CPUs or memory between the default pset or MRG and the others, so
 * the shared maps stay consistent across threads.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerTypes;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

class Simulator {
    /**
     * The single shared instance. getInstance creates it lazily and resetConfig clears it, so the
     * next getInstance reloads the file.
     */
    private static Simulator sim = null;

    private Complex complex = null;
    private Host host = null;
    private Npar npar = null;
    /**
     * Keyed by Long ID in TreeMaps, so iteration runs in ascending ID order; allocate and
     * createPset rely on that order.
     */
    private SortedMap cpus = null;
    private SortedMap psets = null;
    private SortedMap fssGroups = null;
    private SortedMap mrgs = null;
    /**
     * Sum of the MRG sizes read from the config. createMrg and destroyMrg only move bytes between
     * groups, so the total stays valid.
     */
    private long totalPhysicalMemory = 0;
	/**
	 * Keyed by the guest's native ID string rather than a Long, which is why getHpvm takes a
	 * String.
	 */
	private SortedMap hpvms = null;;

    static final String CONFIG = "com.hp.gwlm.os.sim.config";
    static final long DEFAULT_PSET =
        new Long(ContainerTypes.getDefaultNativeID("pset")).longValue();
    static final long DEFAULT_MRG =
        new Long(ContainerTypes.getDefaultNativeID("mrg")).longValue();
    static final long DEFAULT_FSS = 0;

    private Simulator() {
        cpus = new TreeMap();
        psets = new TreeMap();
        fssGroups = new TreeMap();
        mrgs = new TreeMap();
		hpvms = new TreeMap();

        complex = new Complex();
    }

    static synchronized Simulator getInstance() throws SimException {
        if (sim == null) {
            sim = new Simulator();

            String path = System.getProperty(CONFIG);
            if (path == null) {
                throw new SimException(CONFIG +
                    " property not found in system properties." +
                    "  No simulator config file specified.");
            }

            // parse, allocate and validate must run in this order: allocate needs the parsed host
            // and psets, and validate checks the allocated sizes.
            sim.loadConfig(path);
        }
        return sim;
    }

    static synchronized void resetConfig() {
        sim = null;
    }

    private void loadConfig(String path) throws SimException {
        parse(path);
        allocate();
        validate();
    }

    private void parse(String path) throws SimException {
        try {
            SAXBuilder builder = new SAXBuilder();
            // JDOM and I/O failures are caught below and rewrapped as SimException, so callers
            // only handle one exception type.
            Document doc = builder.build(new File(path));
            Element base = doc.getRootElement();

            Element child;
            if ((child = base.getChild("complex")) == null) {
                throw new SimException(
                    "Simulator config must have a complex element");
            }
            complex.parseXML(child);

            if ((child = base.getChild("npar")) != null) {
                npar = new Npar();
                npar.parseXML(child);
            }

            if ((child = base.getChild("host")) != null) {
                // Exactly one of host or vpar is required; having both, or neither, is rejected.
                if (base.getChild("vpar") != null) {
                    throw new SimException(
                        "Host and vpar elements are mutually exclusive");
                }

                // Boolean parses the text case-insensitively, so only "true" makes an HPVM host;
                // any other text, or no hpvm child, gives a plain Host.
                if (child.getChild("hpvm") != null &&
                    new Boolean(child.getChild("hpvm").getText()).booleanValue())
                {
                    host = new Hpvmhost();
                } else {
                    host = new Host();
                }
            } else if ((child = base.getChild("vpar")) != null) {
                if (base.getChild("host") != null) {
                    throw new SimException(
                        "Vpar and host elements are mutually exclusive");
                }

                host = new Vpar();
            } else {
                throw new SimException(
                    "Simulator config must have a vpar or host element");
            }
            // child still points at whichever host or vpar element was chosen above.
            host.parseXML(child);

            List list = base.getChildren("pset");
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                child = (Element)iter.next();
                Pset pset = new Pset();
                pset.parseXML(child);
                // Two pset elements with the same ID leave only the later one in the map; the FSS
                // and MRG loops behave the same way.
                psets.put(new Long(pset.getID()), pset);
            }

            list = base.getChildren("fss");
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                child = (Element)iter.next();
                FssGroup fssGroup = new FssGroup();
                fssGroup.parseXML(child);
                fssGroups.put(new Long(fssGroup.getID()), fssGroup);
            }

            // Reset so the total reflects only the MRGs in this parse.
            totalPhysicalMemory = 0;
            list = base.getChildren("mrg");
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                child = (Element)iter.next();
                Mrg mrg = new Mrg();
                mrg.parseXML(child);
                mrgs.put(new Long(mrg.getID()), mrg);
                totalPhysicalMemory += mrg.getSize();
            }

            list = base.getChildren("hpvmguest");
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                child = (Element)iter.next();
                Hpvm hpvm = new Hpvm();
                hpvm.parseXML(child);
                hpvms.put(hpvm.getNativeId(), hpvm);
            }
        } catch (JDOMException e) {
            throw new SimException("Error parsing XML file " +
                                   path + " : " + e.getLocalizedMessage());
        } catch (IOException e) {
            throw new SimException(
                "I/O error reading file " + path);
        }
    }

    private void allocate() throws SimException {
        // CPUs are numbered 0 to count-1, and those numbers become their map keys.
        for (int i = 0; i < host.getCPUCount(); ++i) {
            cpus.put(new Long(i), new CPU(i));
        }

        // One iterator is shared across all psets, so each CPU goes to exactly one pset. Example:
        // 8 CPUs with pset 0 (initial 2) and pset 5 (initial 3) gives CPUs 0-1 to pset 0, 2-4 to
        // pset 5, and the leftover 5-7 to pset 0.
        Iterator cpusI = cpus.values().iterator();

        // When the host has no psets, the CPUs are created but belong to no pset.
        if (host.hasPsets()) {
            // The default pset is added even if the config omits it, so createPset and destroyPset
            // can always look it up.
            if (!psets.containsKey(new Long(DEFAULT_PSET))) {
                psets.put(new Long(DEFAULT_PSET), new Pset(DEFAULT_PSET));
            }
            for (Iterator psetI = psets.values().iterator();
                 psetI.hasNext();) {
                Pset pset = (Pset)psetI.next();
                for (int i = 0; i < pset.getInitialSize(); ++i) {
                    pset.add((CPU)cpusI.next());
                }
            }
            // any CPUs not claimed by a pset go to pset 0
            while (cpusI.hasNext()) {
                ((Pset)psets.get(new Long(0))).add((CPU)cpusI.next());
            }
        }
    }

    private void validate() throws SimException {
        // Sums computeSize over every pset and compares it with the host CPU count, after the host
        // fields have been checked.
        long psetTotalCPUs = 0;

        // An empty hostname is treated as missing.
        if (!host.getHostName().equals("")) {
			if (host.getCPUCount() <= 0) {
				throw new SimException("CPU count must be positive.");
			}
			if (host.getCpuMax() < host.getCpuMin()) {
				throw new SimException("CPU max must be " +
                    "greater than or equal to cpu min");
			}
        } else {
            throw new SimException("Hostname not specified.");
        }

        for (Iterator i = psets.values().iterator(); i.hasNext();) {
            psetTotalCPUs += ((Pset)i.next()).computeSize();
        }

        if (psetTotalCPUs > host.getCPUCount()) {
            throw new SimException("Too many CPUs allocated.");
        }
    }

    synchronized Host getHost() {
        return host;
    }

    synchronized Vpar getVpar() {
        // Returns null unless the host was built from a vpar element.
        if (host instanceof Vpar) {
            return (Vpar)host;
        } else {
            return null;
        }
    }

    synchronized Hpvmhost getHpvmhost() {
        // Returns null unless the host element set hpvm to true.
        if (host instanceof Hpvmhost) {
            return (Hpvmhost)host;
        } else {
            return null;
        }
    }

    synchronized Set getHpvmIDs() {
        // keySet returns a live view of the map, so later creates and destroys show up in a set
        // already returned.
        return hpvms.keySet();
    }

    synchronized Hpvm getHpvm(String id) throws SimException {
        if (!hpvms.containsKey(id)) {
            throw new SimException("No such Hpvm.");
        }
        return (Hpvm)hpvms.get(id);
    }

    synchronized Complex getComplex() {
        return complex;
    }

    synchronized Npar getNpar() {
        return npar;
    }

    synchronized Set getPsetIDs() {
        return psets.keySet();
    }

    synchronized Pset getPset(long id) throws SimException {
        if (!psets.containsKey(new Long(id))) {
            throw new SimException("No such PSet.");
        }

        return (Pset)psets.get(new Long(id));
    }

    /**
     * Moves size CPUs out of the default pset into a new pset whose ID is one past the highest
     * existing key. Example: with psets {0, 3} and size 2, the new pset gets ID 4 and two CPUs
     * come from the default pset.
     */
    synchronized long createPset(long size) throws SimException {
        Pset dfltPSet = (Pset)psets.get(new Long(DEFAULT_PSET));

        if (dfltPSet.computeSize() < size) {
            throw new SimException("Not enough spare CPUs.");
        }

        long nextId = ((Long)psets.lastKey()).longValue() + 1;
        Pset pset = new Pset(nextId);
        for (int i = 0; i < size; ++i) {
            pset.add(dfltPSet.remove());
        }
        psets.put(new Long(pset.getID()), pset);

        return pset.getID();
    }

    synchronized void destroyPset(Pset pset) throws SimException {
        assert pset.getID() >= 0;

        if (pset.getID() == DEFAULT_PSET) {
            throw new SimException("Cannot destroy default pset");
        }

        Pset dfltPSet = (Pset)psets.get(new Long(DEFAULT_PSET));

        // Every CPU goes back to the default pset before the pset is unregistered, so no CPU is
        // left without a pset.
        while (pset.computeSize() > 0) {
            dfltPSet.add(pset.remove());
        }

        psets.remove(new Long(pset.getID()));
        pset.destruct();
    }

    synchronized Set getFssIDs() {
        return fssGroups.keySet();
    }

    synchronized FssGroup getFssGroup(long id) throws SimException {
        if (!fssGroups.containsKey(new Long(id))) {
            throw new SimException("No such FSS Group.");
        }

        return (FssGroup)fssGroups.get(new Long(id));
    }

    /**
     * The ID comes from the FssGroup constructor; an existing group with the same ID is replaced.
     */
    synchronized void createFssGroup(long sharesPerFS, long impliedNativeID) {
        FssGroup fss = new FssGroup(sharesPerFS, impliedNativeID);
        fssGroups.put(new Long(fss.getID()), fss);
    }

    synchronized void destroyFssGroup(FssGroup fss) throws SimException {
        assert fss.getID() >= 0;

        // ID 0 is the default group, matching DEFAULT_FSS.
        if (fss.getID() == 0) {
            throw new SimException("Cannot destroy default FSS group");
        }

        fssGroups.remove(new Long(fss.getID()));
        fss.destruct();
    }

    /**
     * Adds up computeSize across all FSS groups.
     */
    long getTotalShares() {
        long shares = 0;
        Iterator groups = fssGroups.values().iterator();
        while (groups.hasNext()) {
            shares += ((FssGroup)groups.next()).computeSize();
        }
        return shares;
    }

    synchronized Mrg getMrg(long id) throws SimException {
        if (!mrgs.containsKey(new Long(id))) {
            throw new SimException("MRG " + id + " does not exist");
        }

        return (Mrg)mrgs.get(new Long(id));
    }

    synchronized void createMrg(long id, long size) throws SimException {

        // Checks run in order: duplicate ID, then minimum size, then what would remain in the
        // default MRG.
        if (mrgs.containsKey(new Long(id))) {
            throw new SimException("memory resource group " + id +
                " already exists");
        }

        if (size < Mrg.MINIMUM_SIZE) {
            throw new SimException("Specified size " + size + " smaller than "
                                   + " the minimum supported MRG size of "
                                   + Mrg.MINIMUM_SIZE);
        }

        Mrg dfltMrg = getMrg(DEFAULT_MRG);
        // Example: a default MRG of 1000 and a size of 300 leave 700, which must still be at least
        // Mrg.MINIMUM_SIZE.
        long nLeftAfterCreate = dfltMrg.getSize() - size;

        if (nLeftAfterCreate < Mrg.MINIMUM_SIZE) {
            throw new SimException("Not enough bytes left" +
                " in the default mrg to create mrg of size " + size);
        }

        dfltMrg.setSize(dfltMrg.getSize() - size);

        Mrg mrg = new Mrg(id, size);
        mrgs.put(new Long(mrg.getID()), mrg);
    }

    synchronized void destroyMrg(Mrg mrg) throws SimException {
        assert mrg.getID() >= 0;

        if (mrg.getID() == DEFAULT_MRG) {
            throw new SimException("Cannot destroy default MRG");
        }

        Mrg dfltMrg = getMrg(DEFAULT_MRG);
        // The destroyed group's bytes go back to the default MRG, so the total physical memory is
        // unchanged.
        dfltMrg.setSize(dfltMrg.getSize() + mrg.getSize());

        mrgs.remove(new Long(mrg.getID()));
        mrg.destruct();
    }

    synchronized Set getMrgIDs() {
        return mrgs.keySet();
    }

    synchronized long getTotalPhysicalMemory() {
        return totalPhysicalMemory;
    }

    public synchronized String toString() {
        StringBuffer desc = new StringBuffer();
        desc.append(host);
        desc.append("\n");

        // Psets, FSS groups, MRGs and guests are listed only when the host reports that feature;
        // CPUs are always listed.
        if (host.hasPsets()) {
            for (Iterator iter = psets.values().iterator(); iter.hasNext(); ) {
                desc.append(iter.next());
                desc.append("\n");
            }
        }

        if (host.hasFSS()) {
            for (Iterator iter = fssGroups.values().iterator(); iter.hasNext(); ) {
                desc.append(iter.next());
                desc.append("\n");
            }
        }

        if (host.hasMRG()) {
            for (Iterator iter = mrgs.values().iterator(); iter.hasNext(); ) {
                desc.append(iter.next());
                desc.append("\n");
            }
        }

        if (host.hasHpvm()) {
            for (Iterator iter = hpvms.values().iterator(); iter.hasNext(); ) {
                desc.append(iter.next());
                desc.append("\n");
            }
        }

        for (Iterator iter = cpus.values().iterator(); iter.hasNext(); ) {
            desc.append(iter.next());
        }

        return desc.toString();
    }
}
