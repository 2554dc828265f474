/*
 * Models a vpar host: on top of the Host fields it reads a vpar name, an id and inclusive CPU
 * bounds from a vpar element, and it rejects HPVM hosting.
 */
package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

class Vpar extends Host {

    protected String vparName;
    protected String id;
    /**
     * -1 marks a bound that parseXML has not set yet; the getters assert that it was set.
     */
    protected int minCpus = -1;
    protected int maxCpus = -1;

    Vpar() {
        super();
        id = null;
        vparName = null;
    }

    int getCpuMin() {
        assert minCpus != -1;
        return minCpus;
    }

    int getCpuMax() {
        assert maxCpus != -1;
        return maxCpus;
    }

    String getVparName() {
        assert vparName != null;
        return vparName;
    }

    void setCpuCount(int numberofCPUs) throws SimException {
        // Bounds are inclusive. Example: with min 2 and max 6, a count of 1 or 7 is rejected and
        // the count stays unchanged.
        if (numberofCPUs < minCpus || numberofCPUs > maxCpus) {
            throw new SimException("Total CPUs (" + numberofCPUs + ") "
                                   + "would be out of bounds");
        } else {
            cpus = numberofCPUs;
        }
    }

    String getId() {
        assert id != null;
        return id;
    }

    void parseXML(Element host) throws SimException {
        try {
            // The Host fields are parsed first, so hasHpvm reflects the element before the
            // vpar-only children are read.
            super.parseXML(host);
            if (hasHpvm()) {
                throw new SimException("vpar cannot be an HPVM host");
            }
            // A missing child makes getChild return null, which raises the NullPointerException
            // that is caught below.
            vparName = host.getChild("vparname").getText();
            minCpus = Integer.parseInt(host.getChild("cpumin").getText());
            maxCpus = Integer.parseInt(host.getChild("cpumax").getText());
            id = host.getChild("id").getText();
        } catch (NumberFormatException ex) {
            throw new SimException("Invalid integer value in <vpar> element");
        } catch (NullPointerException ex) {
            throw new SimException("Malformed <vpar> element");
        }
    }

    public String toString() {
        StringBuffer desc = new StringBuffer();
        desc.append(" Name: " + hostname + "\n");
        desc.append(" CPUs: " + cpus + "\n");
        desc.append(" Vpar name: " + vparName + "\n");
        desc.append(" Id : " + id + "\n");
        desc.append(" CPUs: " + cpus + "\n");
        desc.append(" min CPUs: " + minCpus + "\n");
        desc.append(" max CPUs: " + maxCpus + "\n");
        return desc.toString();
    }
}
