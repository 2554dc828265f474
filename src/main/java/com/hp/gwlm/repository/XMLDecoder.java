/*
 * Turns an XML configuration document into policy, workload and shared resource domain objects.
 * The constructor buffers the whole stream. readObject parses it and then builds the objects in a
 * fixed order. Policies come first, because workloads refer to them by name. Workloads come next,
 * because each compartment of a domain refers to one workload and takes its id. Name references
 * are looked up in the document before ConfigMediator. docIds and usedIds hold the container ids
 * of the domain being read and are reset for each domain.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.policy.PDFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads the XML document written by XMLEncoder back into an XMLConfigData.
 * Policies, workloads and shared resource domains get the temporary negative
 * ids the importer expects (-2 for the first object of each kind, -3 for the
 * next...); references by name are resolved against the document first and
 * then against the configuration.
 */
public class XMLDecoder {

    /**
     * The whole document as read by the constructor; parse() reads from this copy, not from the
     * stream.
     */
    private byte[] content;
    /**
     * Created in readObject for the parsed document; every reader below relies on it being set
     * first.
     */
    private XMLUtil xmlUtil;
    private XMLPolicyMaker policyMaker;
    // container ids of the domain being read, shared by all its compartments
    private HashSet docIds;
    /**
     * Ids already given to containers of the current domain, so that the negative ids handed out
     * later never collide with them.
     */
    private HashSet usedIds;

    /**
     * Reads the whole document from the stream; the stream is not closed.
     * @param in the stream holding the XML document
     */
    public XMLDecoder(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Copies in 8192-byte chunks until read() returns -1 at the end of the stream.
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1)
            buffer.write(chunk, 0, n);
        content = buffer.toByteArray();
    }

    /**
     * Parses the document and builds the configuration objects it describes.
     * @return an XMLConfigData; its arrays are never null
     * @throws XMLConfigException if the document is malformed or describes
     * an incorrect configuration
     */
    public Object readObject() throws XMLConfigException {
        // Parsing fails with an XMLConfigException before any object is built.
        Document doc = parse();
        Element root = doc.getDocumentElement();
        // Only a document whose root tag is XMLEncoder.ROOT is accepted; the message reports the
        // tag that was found.
        if (!XMLEncoder.ROOT.equals(root.getTagName()))
            throw new XMLConfigException(MessageKey.XM_DOC_ERR, new Object[]{root.getTagName()});
        // Both helpers are bound to this document, so they are rebuilt on every call.
        xmlUtil = new XMLUtil(doc);
        policyMaker = new XMLPolicyMaker(doc);
        try {
            // The order matters: readWorkloads resolves policy references through pds, and
            // readSRDs resolves workload references through wls.
            PolicyDescriptor[] pds = readPolicies(root);
            Workload[] wls = readWorkloads(root, pds);
            ResourceDomainDescriptor[] rdds = readSRDs(root, wls);
            XMLConfigData data = new XMLConfigData(pds, wls, rdds);
            // The assembled data is checked as a whole by XMLConfigValid.wlRefsUnique before it is
            // returned.
            XMLConfigValid.wlRefsUnique(data);
            return data;
        } catch (ConfigException e) {
            // ConfigException from the configuration lookups is wrapped, so callers only see
            // XMLConfigException.
            throw new XMLConfigException(e);
        }
    }

    private Document parse() throws XMLConfigException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Coalescing turns CDATA sections into text joined with adjacent text, so an element
            // value is read as one string.
            dbf.setCoalescing(true);
            // Comments are left out of the tree, so they cannot appear among the child nodes the
            // readers walk.
            dbf.setIgnoringComments(true);
            // These three features stop the parser from reading external general entities,
            // external parameter entities and an external DTD; only the bytes of the document are
            // parsed.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // report problems by exception only, not on stderr
            db.setErrorHandler(new ErrorHandler() {
                // Warnings are dropped; errors and fatal errors are rethrown and end the parse.
                public void warning(SAXParseException e) {
                }
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            return db.parse(new ByteArrayInputStream(content));
        } catch (SAXParseException e) {
            if (e.getLineNumber() > 0 && e.getColumnNumber() > 0)
                throw new XMLConfigException(MessageKey.XM_ERR_LC, new Object[]{
                    new Integer(e.getLineNumber()), new Integer(e.getColumnNumber()),
                    e.getMessage()}, e);
            if (e.getLineNumber() > 0)
                throw new XMLConfigException(MessageKey.XM_ERR_L, new Object[]{
                    new Integer(e.getLineNumber()), e.getMessage()}, e);
            throw new XMLConfigException(MessageKey.XM_DOC_ERR, new Object[]{e.getMessage()}, e);
        } catch (SAXException e) {
            throw new XMLConfigException(MessageKey.XM_DOC_ERR, new Object[]{e.getMessage()}, e);
        } catch (IOException e) {
            throw new XMLConfigException(MessageKey.XM_DOC_ERR, new Object[]{e.getMessage()}, e);
        } catch (ParserConfigurationException e) {
            throw new XMLConfigException(MessageKey.XM_DOC_ERR, new Object[]{e.getMessage()}, e);
        }
    }

    /**
     * Builds the policies of the policyDefinition elements.
     */
    private PolicyDescriptor[] readPolicies(Element root) throws XMLConfigException {
        Element[] els = xmlUtil.getChildrenByTagName(root, XMLEncoder.POLICY_DEF);
        PolicyDescriptor[] pds = new PolicyDescriptor[els.length];
        HashSet names = new HashSet();
        for (int i = 0; i < els.length; i++) {
            String name = getName(els[i]);
            // Policy names must be unique within the document; a second definition with the same
            // trimmed name is rejected.
            if (!names.add(name))
                throw new XMLConfigException(MessageKey.XM_PD_MULTI_DEF, new Object[]{name});
            String type = els[i].getAttribute(XMLEncoder.ATTR_TYPE).trim();
            // The type attribute must be one of the policy types listed by PDFactory.
            if (!Arrays.asList(PDFactory.listTypes()).contains(type))
                throw new XMLConfigException(MessageKey.XM_ILLEGAL_ARGUMENT, new Object[]{type});

            PolicyDescriptor pd;
            try {
                // An XMLConfigException from the builder passes through unchanged; any other
                // exception is wrapped with the policy's name.
                pd = policyMaker.buildPolicyDescriptor(els[i]);
            } catch (XMLConfigException e) {
                throw e;
            } catch (Exception e) {
                throw new XMLConfigException(MessageKey.XM_PD_FAIL, new Object[]{name}, e);
            }
            long time = getTime(els[i]);
            // The policy takes the document's time stamp: when it differs, the descriptor is
            // replicated with that time and its current reading and request. A missing time
            // attribute counts as 0.
            if (time != pd.getTimeStamp())
                pd = pd.replicate(time, pd.getReading(), pd.getRequest());
            String desc = getText(els[i], XMLEncoder.DESCRIPTION);
            // A present but empty description element sets "" as the description; only a missing
            // element leaves it untouched.
            if (desc != null)
                pd.setDescription(desc);
            // Temporary id from the position in the document: the first policy gets -2, the second
            // -3.
            pd.assignID(-2 - i);
            pds[i] = pd;
        }
        return pds;
    }

    /**
     * Builds the workloads of the workloadDefinition elements.
     * @param pds the policies of the document
     */
    private Workload[] readWorkloads(Element root, PolicyDescriptor[] pds)
        throws XMLConfigException, ConfigException {
        HashMap pdsByName = new HashMap();
        // Policy names are unique after readPolicies, so each name maps to exactly one policy.
        for (int i = 0; i < pds.length; i++)
            pdsByName.put(pds[i].getName(), pds[i]);

        Element[] els = xmlUtil.getChildrenByTagName(root, XMLEncoder.WORKLOAD_DEF);
        Workload[] wls = new Workload[els.length];
        HashSet names = new HashSet();
        for (int i = 0; i < els.length; i++) {
            String name = getName(els[i]);
            if (!names.add(name))
                throw new XMLConfigException(MessageKey.XM_WL_MULTI_DEF, new Object[]{name});
            // The workload gets the temporary id -2 - i in the same way as policies; missing child
            // elements give null arguments.
            Workload wl = new Workload(name,
                                       getText(els[i], XMLEncoder.DESCRIPTION),
                                       getText(els[i], XMLEncoder.UUID),
                                       getText(els[i], XMLEncoder.HOSTNAME),
                                       0L, -2 - i, getTime(els[i]));

            String[] types = xmlUtil.getElementValues(els[i], XMLEncoder.TYPE);
            // Several type elements may appear and each sets its own flag; an unknown type string
            // rejects the document.
            for (int j = 0; j < types.length; j++) {
                if (XMLEncoder.WL_WHOLE_OS.equals(types[j]))
                    wl.setIsWholeOS(true);
                else if (XMLEncoder.WL_OTHER.equals(types[j]))
                    wl.setIsOther(true);
                else if (XMLEncoder.WL_VM_GUEST.equals(types[j]))
                    wl.setIsVMGuest(true);
                else
                    throw new XMLConfigException(MessageKey.XM_ILLEGAL_ARGUMENT, new Object[]{types[j]});
            }

            Element[] refs = xmlUtil.getChildrenByTagName(els[i], XMLEncoder.POLICY_REF);
            for (int j = 0; j < refs.length; j++) {
                String pdName = getName(refs[j]);
                PolicyDescriptor pd = (PolicyDescriptor) pdsByName.get(pdName);
                // A reference is resolved in the document first and only then in the stored
                // configuration, so a document policy hides a configured one of the same name.
                if (pd == null)
                    pd = ConfigMediator.getPD(pdName);
                if (pd == null)
                    throw new XMLConfigException(MessageKey.XM_PD_REF_UNDEF, new Object[]{pdName, name});
                wl.attachPolicy(pd);
            }

            Element[] apps = xmlUtil.getChildrenByTagName(els[i], XMLEncoder.APPLICATION);
            for (int j = 0; j < apps.length; j++) {
                // An application without a path attribute is given a null path; alternative names
                // that are empty elements are dropped by getValues.
                String path = apps[j].hasAttribute(XMLEncoder.ATTR_PATH)
                    ? apps[j].getAttribute(XMLEncoder.ATTR_PATH).trim() : null;
                try {
                    wl.addApplication(new Application(path,
                        getValues(apps[j], XMLEncoder.ALT_NAME)));
                } catch (GwlmException e) {
                    // A GwlmException from the workload, for example on an application it refuses,
                    // becomes an XMLConfigException with the same message.
                    throw new XMLConfigException(e);
                }
            }
            wl.addUser(getValues(els[i], XMLEncoder.USER));
            wls[i] = wl;
        }
        return wls;
    }

    /**
     * Builds the shared resource domains of the sharedResourceDomain elements.
     * @param wls the workloads of the document
     */
    private ResourceDomainDescriptor[] readSRDs(Element root, Workload[] wls)
        throws XMLConfigException, ConfigException {
        Element[] els = xmlUtil.getChildrenByTagName(root, XMLEncoder.SRD);
        ResourceDomainDescriptor[] rdds = new ResourceDomainDescriptor[els.length];
        HashSet names = new HashSet();
        for (int i = 0; i < els.length; i++) {
            String name = getName(els[i]);
            if (!names.add(name))
                throw new XMLConfigException(MessageKey.XM_RD_MULTI_DEF, new Object[]{name});
            long time = getTime(els[i]);

            String mode = getText(els[i], XMLEncoder.MODE);
            // With no mode element the domain is advisory; an empty mode element gives "", which
            // must still be a listed mode.
            if (mode == null)
                mode = ResourceDomainDescriptor.ADVISORY_MODE;
            else if (!Arrays.asList(ResourceDomainDescriptor.listModeTypes()).contains(mode))
                throw new XMLConfigException(MessageKey.XM_ILLEGAL_ARGUMENT, new Object[]{mode});
            String ticapMode = getText(els[i], XMLEncoder.TICAP_MODE);
            ResourceDomainDescriptor rdd;
            try {
                // The domain starts with id -1; ticapMode may be null when the element is missing.
                // A rejected ticapMode is reported by its value.
                rdd = new ResourceDomainDescriptor(-1L, name, mode, ticapMode, false, time);
            } catch (IllegalArgumentException e) {
                throw new XMLConfigException(MessageKey.XM_ILLEGAL_ARGUMENT, new Object[]{ticapMode}, e);
            }
            String interval = getText(els[i], XMLEncoder.INTERVAL);
            if (interval != null) {
                try {
                    // The interval is read in seconds and stored in milliseconds: "2.5" becomes
                    // 2500. A number that does not parse is also an IllegalArgumentException and
                    // gets the same message.
                    rdd.setInterval(Math.round(Double.parseDouble(interval) * 1000.0));
                } catch (IllegalArgumentException e) {
                    throw new XMLConfigException(MessageKey.XM_INVALID_INTERVAL, new Object[]{interval}, e);
                }
            }
            String desc = getText(els[i], XMLEncoder.DESCRIPTION);
            if (desc != null)
                rdd.setDescription(desc);

            // The configured domain of the same name, or null, decides which compartment ids from
            // the document are kept.
            ResourceDomainDescriptor present = ConfigMediator.getRDD(name);
            // Reset per domain, so container ids only have to be unique within one domain and the
            // ancestor and compartment calls share them.
            docIds = new HashSet();
            usedIds = new HashSet();
            // Ancestors are read first and without present, so they keep their document ids and
            // claim them in usedIds before any compartment gets an id.
            ContainerDescriptor[] ancestors = readCompartments(els[i], XMLEncoder.ANCESTOR, rdd, wls, null);
            ContainerDescriptor[] cds = readCompartments(els[i], XMLEncoder.COMPARTMENT, rdd, wls, present);
            for (int j = 0; j < cds.length; j++)
                rdd.attachContainer(cds[j]);
            for (int j = 0; j < ancestors.length; j++) {
                // Compartments are attached before ancestors; the ancestor flag is set just before
                // attaching.
                ancestors[j].setAncestor(true);
                rdd.attachContainer(ancestors[j]);
            }
            rdds[i] = rdd;
        }
        return rdds;
    }

    /**
     * Builds the containers of the compartment (or ancestorCompartment)
     * elements of a domain. An ancestor keeps the id of the document; a
     * compartment keeps it only if the configured domain of the same name
     * has that container with that id. Other containers get unused negative
     * ids, to be replaced by unique ones when the domain is saved.
     * @param present the configured domain of the same name, or null
     */
    private ContainerDescriptor[] readCompartments(Element srdEl, String tag,
                                                   ResourceDomainDescriptor rdd,
                                                   Workload[] wls,
                                                   ResourceDomainDescriptor present)
        throws XMLConfigException, ConfigException {
        boolean isAncestor = tag.equals(XMLEncoder.ANCESTOR);
        Element[] els = xmlUtil.getChildrenByTagName(srdEl, tag);
        ContainerDescriptor[] cds = new ContainerDescriptor[els.length];
        ArrayList unassigned = new ArrayList();

        for (int i = 0; i < els.length; i++) {
            Element el = els[i];
            String type = el.getAttribute(XMLEncoder.ATTR_TYPE).trim();
            // The type attribute must be a container type known to ContainerTypes.
            if (!ContainerTypes.isValidType(type))
                throw new XMLConfigException(MessageKey.XM_ILLEGAL_ARGUMENT, new Object[]{type});
            String name = getText(el, XMLEncoder.NAME);
            String host = getText(el, XMLEncoder.HOST);
            String managed = getText(el, XMLEncoder.MANAGED);

            XMLUtil.BasicResources resrc = xmlUtil.new BasicResources(el);
            BasicResource min = resrc.getMinimum();
            BasicResource max = resrc.getMaximum();
            BasicResource size = resrc.getSize();
            // All three sizes are required; the message names the first one missing, checked in
            // the order minimum, maximum, size.
            if (min == null || max == null || size == null)
                throw new XMLConfigException(MessageKey.XM_VAL_REQD, new Object[]{
                    (min == null) ? XMLEncoder.MINIMUM : (max == null) ? XMLEncoder.MAXIMUM : XMLEncoder.SIZE,
                    tag});

            long wkldID = -1;
            Element[] refs = xmlUtil.getChildrenByTagName(el, XMLEncoder.WORKLOAD_REF);
            // Ancestors keep the workload id -1 and any workload references they carry are not
            // read; a compartment needs exactly one.
            if (!isAncestor) {
                if (refs.length == 0)
                    throw new XMLConfigException(MessageKey.XM_WL_REQD, new Object[]{name, host});
                if (refs.length > 1)
                    throw new XMLConfigException(MessageKey.XM_WL_MAX_ONE, new Object[]{name, host});
                wkldID = getWorkloadID(getName(refs[0]), wls, rdd.getName());
            }

            // A missing managed element means managed; otherwise Boolean.valueOf is true only for
            // "true" in any case, so "" or "yes" give false.
            ContainerDescriptor cd = new ContainerDescriptor(min, max, size, -1L, name, host, type,
                                                             getText(el, XMLEncoder.NATIVE_ID),
                                                             getText(el, XMLEncoder.PARENT_ID),
                                                             (managed == null) || Boolean.valueOf(managed).booleanValue(),
                                                             wkldID);
            cd = new ContainerDescriptor(cd, rdd.getTimeStamp());

            String idValue = el.getAttribute(XMLEncoder.ATTR_ID).trim();
            // An empty or missing id attribute leaves the container to be given a negative id
            // below.
            if (idValue.length() > 0) {
                Long id;
                try {
                    id = Long.valueOf(idValue);
                } catch (NumberFormatException e) {
                    throw new XMLConfigException(MessageKey.XM_INVALID_ID, new Object[]{idValue}, e);
                }
                // docIds is shared by the ancestor and compartment calls, so an id may appear only
                // once in the whole domain.
                if (!docIds.add(id))
                    throw new XMLConfigException(MessageKey.XM_DUP_CID, new Object[]{idValue, rdd.getName()});
                boolean keep = isAncestor;
                // A compartment keeps its id only when the id is not negative and the configured
                // domain has the container with the same unique id string and this very id.
                if (!keep && present != null && id.longValue() >= 0) {
                    ContainerDescriptor presentCD = present.getContainerDescriptor(cd.getUniqueIdString());
                    keep = (presentCD != null && presentCD.getID() == id.longValue());
                }
                // An id of -1 is never kept; such a container joins the unassigned ones.
                if (keep && id.longValue() != -1) {
                    cd.assignID(id.longValue());
                    usedIds.add(id);
                }
            }
            // Any container still holding -1 here gets a generated id below.
            if (cd.getID() == -1)
                unassigned.add(cd);
            cds[i] = cd;
        }

        // give the remaining containers unused negative ids
        long next = -1;
        // Walks down from -1, skipping ids in usedIds: if the ancestors hold -1 and -2, the first
        // compartment without an id gets -3.
        for (int i = 0; i < unassigned.size(); i++) {
            while (usedIds.contains(new Long(next)))
                next--;
            ((ContainerDescriptor) unassigned.get(i)).assignID(next);
            // Marked used so the next container, and the compartment call after the ancestor call,
            // skip this id.
            usedIds.add(new Long(next));
        }
        return cds;
    }

    /**
     * @return the id of the named workload: its temporary id if it is
     * defined in the document, otherwise its id in the configuration
     */
    private long getWorkloadID(String wlName, Workload[] wls, String rddName)
        throws XMLConfigException, ConfigException {
        // Workloads of the document win and give their temporary id, e.g. -2 for the first one.
        for (int i = 0; i < wls.length; i++) {
            if (wls[i].getName().equals(wlName))
                return wls[i].getID();
        }
        // A name not in the document must name a configured workload, otherwise the domain's name
        // is reported with the undefined reference.
        Workload wl = ConfigMediator.getWkld(wlName);
        if (wl == null)
            throw new XMLConfigException(MessageKey.XM_WL_REF_UNDEF, new Object[]{wlName, rddName});
        return wl.getID();
    }

    /**
     * @return the trimmed name attribute of the element
     * @throws XMLConfigException if the name is missing or empty
     */
    private String getName(Element el) throws XMLConfigException {
        // getAttribute gives "" for a missing attribute, so a missing name and a blank name are
        // both rejected.
        String name = el.getAttribute(XMLEncoder.ATTR_NAME).trim();
        if (name.length() == 0)
            throw new XMLConfigException(MessageKey.XM_VAL_REQD,
                new Object[]{XMLEncoder.ATTR_NAME, el.getTagName()});
        return name;
    }

    /**
     * @return the value of the time attribute of the element, 0 if none
     */
    private long getTime(Element el) throws XMLConfigException {
        String time = el.getAttribute(XMLEncoder.ATTR_TIME).trim();
        // A missing or blank time attribute means time 0; any other text must parse as a long.
        if (time.length() == 0)
            return 0L;
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new XMLConfigException(MessageKey.XM_ILLEGAL_ARGUMENT, new Object[]{time}, e);
        }
    }

    /**
     * @return the text of the child element with the given tag, "" if the
     * child is empty, null if there is no such child
     */
    private String getText(Element parent, String tag) {
        // The child count tells a missing element (null) from an empty one (""), which callers
        // treat differently.
        if (xmlUtil.getChildrenByTagName(parent, tag).length == 0)
            return null;
        String value = xmlUtil.getElementValue(parent, tag);
        return (value == null) ? "" : value;
    }

    /**
     * @return the texts of the non-empty child elements with the given tag
     */
    private String[] getValues(Element parent, String tag) {
        String[] values = xmlUtil.getElementValues(parent, tag);
        ArrayList result = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            // Null values, which come from empty elements, are left out, so the result may be
            // shorter than the number of elements.
            if (values[i] != null)
                result.add(values[i]);
        }
        return (String[]) result.toArray(new String[result.size()]);
    }
}
