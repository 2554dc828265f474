package com.hp.gwlm.repository;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a gWLM configuration (an XMLConfigData holding policies, workloads
 * and shared resource domains) as the XML document read back by XMLDecoder.
 * Policies are built by XMLPolicyMaker; workloads refer to policies and
 * compartments to workloads by name.
 * <pre>
 * &lt;dataCenter&gt;
 *   &lt;policyDefinition name= type= time=&gt; (see XMLPolicyMaker) [&lt;description&gt;]
 *   &lt;workloadDefinition name= time=&gt;
 *     [&lt;description&gt;] [&lt;hostname&gt;] [&lt;uuid&gt;] &lt;type&gt;wholeOS|other|vmGuest&lt;/type&gt;*
 *     &lt;policyReference name=/&gt;* &lt;application path=&gt;&lt;alternateName&gt;*&lt;/application&gt;* &lt;user&gt;*
 *   &lt;sharedResourceDomain name= time=&gt;
 *     &lt;mode&gt; &lt;ticapMode&gt; &lt;interval&gt;(seconds) [&lt;description&gt;]
 *     &lt;compartment id= type=&gt; [&lt;name&gt;] [&lt;host&gt;] [&lt;nativeId&gt;] [&lt;parentId&gt;] &lt;managed&gt;
 *       &lt;cpu&gt;&lt;minimum/&gt;&lt;maximum/&gt;&lt;size/&gt;&lt;/cpu&gt; &lt;mem&gt;...&lt;/mem&gt; &lt;workloadReference name=/&gt;
 *     &lt;ancestorCompartment id= type=&gt; (as compartment, without workloadReference)
 * </pre>
 */
public class XMLEncoder {

    // element and attribute names, shared with XMLDecoder
    static final String ROOT = "dataCenter";
    static final String POLICY_DEF = "policyDefinition";
    static final String WORKLOAD_DEF = "workloadDefinition";
    static final String SRD = "sharedResourceDomain";
    static final String COMPARTMENT = "compartment";
    static final String ANCESTOR = "ancestorCompartment";
    static final String POLICY_REF = "policyReference";
    static final String WORKLOAD_REF = "workloadReference";
    static final String APPLICATION = "application";
    static final String ALT_NAME = "alternateName";
    static final String USER = "user";
    static final String DESCRIPTION = "description";
    static final String HOSTNAME = "hostname";
    static final String UUID = "uuid";
    static final String TYPE = "type";
    static final String MODE = "mode";
    static final String TICAP_MODE = "ticapMode";
    static final String INTERVAL = "interval";
    static final String NAME = "name";
    static final String HOST = "host";
    static final String NATIVE_ID = "nativeId";
    static final String PARENT_ID = "parentId";
    static final String MANAGED = "managed";
    static final String CPU = "cpu";
    static final String MEM = "mem";
    static final String MINIMUM = "minimum";
    static final String MAXIMUM = "maximum";
    static final String SIZE = "size";
    /**
     * This has the same text as NAME. ATTR_NAME is used for name attributes and NAME for the
     * compartment's name element.
     */
    static final String ATTR_NAME = "name";
    static final String ATTR_TYPE = "type";
    static final String ATTR_TIME = "time";
    static final String ATTR_ID = "id";
    static final String ATTR_PATH = "path";

    // values of the workload type element
    static final String WL_WHOLE_OS = "wholeOS";
    static final String WL_OTHER = "other";
    static final String WL_VM_GUEST = "vmGuest";

    private OutputStream os;
    /**
     * This is true only when the encoder opened the stream itself and must therefore close it.
     */
    private boolean ownsStream;
    private Document doc;
    private XMLUtil xmlUtil;
    private XMLPolicyMaker policyMaker;

    /**
     * Creates an encoder writing to the given stream. The stream is flushed
     * but not closed by writeObject.
     * @param os the stream to write the XML document to
     */
    public XMLEncoder(OutputStream os) throws ParserConfigurationException {
        init();
        this.os = os;
        this.ownsStream = false;
    }

    /**
     * Creates an encoder writing to the named file, which is closed by
     * writeObject.
     * @param filename the file to (over)write
     */
    public XMLEncoder(String filename) throws ParserConfigurationException, IOException {
        init();
        // FileOutputStream creates or truncates the file here at construction, before anything is
        // written.
        this.os = new BufferedOutputStream(new FileOutputStream(filename));
        this.ownsStream = true;
    }

    /**
     * Every element is created from this one Document, including those made by XMLUtil and
     * XMLPolicyMaker. DOM refuses to append a node owned by a different document.
     */
    private void init() throws ParserConfigurationException {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        xmlUtil = new XMLUtil(doc);
        policyMaker = new XMLPolicyMaker(doc);
    }

    /**
     * Writes the configuration as an XML document.
     * @param obj the XMLConfigData to write
     * @throws XMLConfigException if obj is not an XMLConfigData
     * @throws ConfigException if a workload referred to by a compartment
     * cannot be read from the configuration
     */
    public void writeObject(Object obj)
        throws XMLConfigException, ConfigException, IOException, TransformerException {
        // Null fails the instanceof test too, and the message names it as "null".
        if (!(obj instanceof XMLConfigData)) {
            throw new XMLConfigException(MessageKey.XM_ILLEGAL_ARGUMENT,
                new Object[]{(obj == null) ? "null" : obj.getClass().getName()});
        }
        XMLConfigData data = (XMLConfigData) obj;
        // Missing arrays are treated as empty. A configuration with nothing in it still writes an
        // empty dataCenter root.
        PolicyDescriptor[] pds = (data.getPDs() == null) ? new PolicyDescriptor[0] : data.getPDs();
        Workload[] wls = (data.getWLs() == null) ? new Workload[0] : data.getWLs();
        ResourceDomainDescriptor[] rdds =
            (data.getRDDs() == null) ? new ResourceDomainDescriptor[0] : data.getRDDs();

        // The document is created once per encoder and can hold only one root element, so
        // writeObject is good for a single call on each encoder.
        Element root = doc.createElement(ROOT);
        doc.appendChild(root);
        // Children are written in a fixed order: policies, then workloads, then shared resource
        // domains.
        for (int i = 0; i < pds.length; i++) {
            Element pdElement = policyMaker.buildPolicyElement(pds[i]);
            // Empty descriptions are left out rather than written as empty elements. The same
            // applies to hostname and uuid below.
            if (pds[i].getDescription().length() > 0)
                pdElement.appendChild(xmlUtil.buildTextLeaf(DESCRIPTION, pds[i].getDescription()));
            root.appendChild(pdElement);
        }
        for (int i = 0; i < wls.length; i++)
            root.appendChild(buildWorkloadElement(wls[i]));
        for (int i = 0; i < rdds.length; i++)
            root.appendChild(buildSRDElement(rdds[i], wls));

        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This key is in a namespace, so under JAXP a transformer that does not know it
            // ignores it instead of failing.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(os));
            os.flush();
        } finally {
            // The stream is closed only when this encoder opened it from a file name. Being in
            // finally, it is also closed when the transform fails. A caller's stream is flushed
            // but left open.
            if (ownsStream)
                os.close();
        }
    }

    /**
     * Create the dom element representing a workload definition.
     */
    private Element buildWorkloadElement(Workload wl) {
        Element wlElement = doc.createElement(WORKLOAD_DEF);
        wlElement.setAttribute(ATTR_NAME, wl.getName());
        wlElement.setAttribute(ATTR_TIME, Long.toString(wl.getTimeStamp()));
        if (wl.getDescription().length() > 0)
            wlElement.appendChild(xmlUtil.buildTextLeaf(DESCRIPTION, wl.getDescription()));
        if (wl.getHostname().length() > 0)
            wlElement.appendChild(xmlUtil.buildTextLeaf(HOSTNAME, wl.getHostname()));
        if (wl.getUUID().length() > 0)
            wlElement.appendChild(xmlUtil.buildTextLeaf(UUID, wl.getUUID()));
        // The three type flags are checked independently. A workload may get none, one or several
        // type elements.
        if (wl.isWholeOS())
            wlElement.appendChild(xmlUtil.buildTextLeaf(TYPE, WL_WHOLE_OS));
        if (wl.isOther())
            wlElement.appendChild(xmlUtil.buildTextLeaf(TYPE, WL_OTHER));
        if (wl.isVMGuest())
            wlElement.appendChild(xmlUtil.buildTextLeaf(TYPE, WL_VM_GUEST));

        // Policies are written as references by name only. Their full definitions are the
        // policyDefinition elements above.
        PolicyDescriptor[] pds = wl.getPolicyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            Element ref = doc.createElement(POLICY_REF);
            ref.setAttribute(ATTR_NAME, pds[i].getName());
            wlElement.appendChild(ref);
        }
        Application[] apps = wl.getApplications();
        for (int i = 0; i < apps.length; i++) {
            Element app = doc.createElement(APPLICATION);
            // The path attribute is written only when a path is set. Alternate names are always
            // written as child elements.
            if (apps[i].getPath() != null)
                app.setAttribute(ATTR_PATH, apps[i].getPath());
            String[] altNames = apps[i].getAltNames();
            for (int j = 0; j < altNames.length; j++)
                app.appendChild(xmlUtil.buildTextLeaf(ALT_NAME, altNames[j]));
            wlElement.appendChild(app);
        }
        String[] users = wl.getUsers();
        for (int i = 0; i < users.length; i++)
            wlElement.appendChild(xmlUtil.buildTextLeaf(USER, users[i]));
        return wlElement;
    }

    /**
     * Create the dom element representing a shared resource domain and its
     * compartments.
     * @param wls the workloads written with the domain, looked up first for
     * the names of the workloads of the compartments
     */
    private Element buildSRDElement(ResourceDomainDescriptor rdd, Workload[] wls)
        throws ConfigException {
        Element rdElement = doc.createElement(SRD);
        rdElement.setAttribute(ATTR_NAME, rdd.getName());
        rdElement.setAttribute(ATTR_TIME, Long.toString(rdd.getTimeStamp()));
        rdElement.appendChild(xmlUtil.buildTextLeaf(MODE, rdd.getMode()));
        rdElement.appendChild(xmlUtil.buildTextLeaf(TICAP_MODE, rdd.getTicapMode()));
        long interval = rdd.getInterval();
        // getInterval is divided by 1000 to write seconds. Whole seconds are written without a
        // fraction and other values as a double, so 5000 gives "5" and 1500 gives "1.5".
        rdElement.appendChild(xmlUtil.buildTextLeaf(INTERVAL, (interval % 1000 == 0)
                ? Long.toString(interval / 1000)
                : Double.toString(interval / 1000.0)));
        if (rdd.getDescription().length() > 0)
            rdElement.appendChild(xmlUtil.buildTextLeaf(DESCRIPTION, rdd.getDescription()));

        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        for (int i = 0; i < cds.length; i++) {
            Element cdElement = buildCompartmentElement(COMPARTMENT, cds[i]);
            // Compartments whose workload id is -1 or cannot be found get no workloadReference
            // element.
            String wlName = getWorkloadName(cds[i].getWkldID(), wls);
            if (wlName != null) {
                Element ref = doc.createElement(WORKLOAD_REF);
                ref.setAttribute(ATTR_NAME, wlName);
                cdElement.appendChild(ref);
            }
            rdElement.appendChild(cdElement);
        }
        // Ancestor compartments are written with the same layout as compartments but never get a
        // workloadReference.
        ContainerDescriptor[] ancestors = rdd.getAncestorDescriptors();
        for (int i = 0; i < ancestors.length; i++)
            rdElement.appendChild(buildCompartmentElement(ANCESTOR, ancestors[i]));
        return rdElement;
    }

    private Element buildCompartmentElement(String tag, ContainerDescriptor cd) {
        Element cdElement = doc.createElement(tag);
        cdElement.setAttribute(ATTR_ID, Long.toString(cd.getID()));
        cdElement.setAttribute(ATTR_TYPE, cd.getType());
        if (cd.getName() != null)
            cdElement.appendChild(xmlUtil.buildTextLeaf(NAME, cd.getName()));
        if (cd.getHostName() != null)
            cdElement.appendChild(xmlUtil.buildTextLeaf(HOST, cd.getHostName()));
        if (cd.getNativeId() != null)
            cdElement.appendChild(xmlUtil.buildTextLeaf(NATIVE_ID, cd.getNativeId()));
        if (cd.getParentId() != null)
            cdElement.appendChild(xmlUtil.buildTextLeaf(PARENT_ID, cd.getParentId()));
        // The managed flag is written as "true" or "false".
        cdElement.appendChild(xmlUtil.buildTextLeaf(MANAGED, String.valueOf(cd.isManaged())));
        cdElement.appendChild(buildResourceElement(CPU, BasicResource.CPU, cd));
        cdElement.appendChild(buildResourceElement(MEM, BasicResource.MEMORY, cd));
        return cdElement;
    }

    /**
     * The cpu and mem elements share this layout. Each holds minimum, maximum and size, read from
     * the descriptor for the given BasicResource key.
     */
    private Element buildResourceElement(String tag, String resrc, ContainerDescriptor cd) {
        Element res = doc.createElement(tag);
        res.appendChild(xmlUtil.buildTextLeaf(MINIMUM, cd.getMinimum().get(resrc)));
        res.appendChild(xmlUtil.buildTextLeaf(MAXIMUM, cd.getMaximum().get(resrc)));
        res.appendChild(xmlUtil.buildTextLeaf(SIZE, cd.getSize().get(resrc)));
        return res;
    }

    /**
     * @return the name of the workload with the given id, looked up in the
     * written workloads and then in the configuration, or null if none
     */
    private String getWorkloadName(long id, Workload[] wls) throws ConfigException {
        // An id of -1 means the compartment has no workload, and no lookup is done. Other negative
        // ids are only matched against the written workloads and never fetched from
        // ConfigMediator.
        if (id == -1)
            return null;
        // The written workloads are searched before the configuration, so a name from this
        // document wins over one stored elsewhere.
        for (int i = 0; i < wls.length; i++) {
            if (wls[i].getID() == id)
                return wls[i].getName();
        }
        if (id >= 0) {
            // This is the only place writeObject can raise ConfigException. A null result leaves
            // the compartment without a workloadReference.
            Workload wl = ConfigMediator.getWkld(id);
            if (wl != null)
                return wl.getName();
        }
        return null;
    }
}
