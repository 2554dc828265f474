package com.hp.gwlm.repository;

import com.hp.gwlm.common.BasicResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XMLUtil {
    /**
     * The dom document element, used as a factory for building nodes.
     */
    private Document doc;

    /**
     * Holds map between java resource Name and XML schema resource name.
     */
    private static Map resourceToXmlTag = new HashMap();
    static {
        // Keys are the Java resource names and values are the child tag names in the XML. With
        // assertions on, adding a resource type without a tag here fails at class load.
        resourceToXmlTag.put("CPU", "cpu");
        resourceToXmlTag.put("Memory", "mem");
        assert resourceToXmlTag.size() == BasicResource.listTypes().length;
    }

    /**
     * Helper method to build a dom tree node.
     */
    Element buildTextLeaf(String name, String value) {
        Element parent = doc.createElement(name);
        if (null != value)
            parent.appendChild(doc.createTextNode(value));
        return parent;
    }

    /**
     * Helper method to build a dom tree node.
     */
    Element buildTextLeaf(String name, int value) {
        return buildTextLeaf(name, Integer.toString(value));
    }

    /**
     * Helper method to build a dom tree node.
     */
    Element buildTextLeaf(String name, double value) {
        return buildTextLeaf(name, Double.toString(value));
    }

    /**
     * Helper method to retrieve the direct element children of a dom
     * element that have the given tag name.
     * @param parent the element whose children are searched
     * @param tag the tag name of the wanted children
     * @return the matching children, in document order
     */
    Element[] getChildrenByTagName(Element parent, String tag) {
        // Childs are stored at arbitrary place in list, 
        // so handle variable number of elements
        Vector childs = new Vector();
        // Only direct children are scanned, unlike Element.getElementsByTagName, which searches
        // all descendants. Text and comment nodes are skipped. No match gives an empty array.
        Node childNode = parent.getFirstChild();

        while (null != childNode) {
            if (childNode.getNodeType() == Node.ELEMENT_NODE
                    && ((Element)childNode).getTagName().equals(tag)) {
                childs.add((Element)childNode);
            }
            childNode = childNode.getNextSibling();
        }
        return (Element[]) childs.toArray(new Element[0]);
    }

    /**
     * @param parent
     * @param tag
     * @return the trimmed text values of the children with the given tag,
     * null for children without content, or null if parent is null
     */
    final String[] getElementValues(Element parent, String tag) {
        if (parent == null)
            return null;
        Element[] children = getChildrenByTagName(parent, tag);
        String[] values = new String[children.length];
        for (int i = 0; i < children.length; i++) {
            // An element without content maps to null, so callers can tell an empty tag from a
            // value.
            if (children[i].hasChildNodes()) {
                // Element is expected to hold a single text value
                assert children[i].getChildNodes().getLength() == 1;
                // Text is trimmed, so " 2.5 " yields "2.5".
                values[i] = children[i].getFirstChild().getNodeValue()
                        .trim();
            } else
                values[i] = null;
        }
        return values;
    }

    /**
     * @return String the value of the first child with the given tag, or null
     */
    final String getElementValue(Element parent, String tag) {
        // More than one matching child trips the assertion when assertions are enabled. Otherwise
        // the first one wins.
        if (parent == null)
            return null;
        String[] elementValues = getElementValues(parent, tag);
        if (null == elementValues || elementValues.length < 1)
            return null;
        assert elementValues.length == 1;
        return elementValues[0];
    }

    /**
     * @return Integer the parsed value, or null if missing or not a number
     */
    final Integer getElementIntegerValue(Element parent, String tag) {
        String xmlElementValue = getElementValue(parent, tag);
        if (null == xmlElementValue)
            return null;

        Integer iValue;
        try {
            // The text is already trimmed. Integer.valueOf still rejects "5.0", which yields null
            // with assertions disabled and an AssertionError with them enabled.
            iValue = Integer.valueOf(xmlElementValue);
        } catch (NumberFormatException e) {
            // shouldn't happen
            assert false;
            return null;
        }
        return iValue;
    }

    /**
     * @return Double the parsed value, or null if missing or not a number
     */
    final Double getElementDoubleValue(Element parent, String tag) {
        String xmlElementValue = getElementValue(parent, tag);
        if (null == xmlElementValue)
            return null;

        Double dValue;
        try {
            dValue = Double.valueOf(xmlElementValue);
        } catch (NumberFormatException e) {
            // shouldn't happen
            assert false;
            return null;
        }
        return dValue;
    }

    /**
     * @return BasicResource
     */
    BasicResource getElementBasicResource(Element cpu, Element mem, String elementName) {
        // A null cpu or mem element yields a null value here, so either resource element may be
        // absent.
        Double cpuSize = getElementDoubleValue(cpu, elementName);
        Double memSize = getElementDoubleValue(mem, elementName);
        // Null when neither resource has this tag, so callers can apply their own default.
        if (cpuSize == null && memSize == null)
            return null;

        // A resource with no value counts as 0. For example, cpu minimum 2.5 with no mem minimum
        // gives (2.5, 0).
        BasicResource b = new BasicResource(cpuSize == null ? 0 : cpuSize.doubleValue(),
                memSize == null ? 0 : memSize.doubleValue());
        return b;
    }

    /**
     *@param doc The dom document, used as a factory for building nodes.
     */
    XMLUtil(Document doc) {
        this.doc = doc;
    }

    /**
     * Collects, per resource, the attribute value of a sub element found
     * inside the resource element. Example
     *    <cpu>
     *      <metric response="xxx"/>
     * @return HashMap from resource name to attribute value
     */
    HashMap getChildAttributeMap(Element pd, String subTag, String childTags) {
        // Returns a map that has every known resource name as a key, even when nothing was found
        // for it.
        if (null == pd)
            return null;
        HashMap hm = new HashMap();
        for (Iterator i = resourceToXmlTag.keySet().iterator(); i.hasNext();) {
            // resource name
            String resourceName = (String)i.next();
            Element[] keyEls = getChildrenByTagName(pd, (String)resourceToXmlTag.get(resourceName));
            // Each resource element is expected at most once, and a missing one yields a null
            // value.
            assert keyEls.length <= 1;
            Element keyEl = keyEls.length == 1 ? keyEls[0] : null;

            // keyEl's children with the subTag name.
            String value = null;
            Element[] tEl = keyEl == null ? null : getChildrenByTagName(keyEl, subTag);
            if (tEl == null || tEl.length <= 0)
                value = null;
            else
                value = tEl[0].getAttribute(childTags);
            hm.put(resourceName, value);
        }
        return hm;
    }

    /**
     * Non-static so it can use the enclosing XMLUtil's lookup helpers. Each field is null when
     * neither cpu nor mem carries that tag.
     */
    class BasicResources {
        private BasicResource minimum;
        private BasicResource maximum;
        private BasicResource size;
        private BasicResource own;
        private BasicResource target;
        private BasicResource weight;
        private BasicResource convergenceRate;

        BasicResources(Element ownerElement) {
            Element[] cpuEl = getChildrenByTagName(ownerElement, "cpu");
            Element[] memEl = getChildrenByTagName(ownerElement, "mem");
            assert cpuEl.length <= 1 && memEl.length <= 1;
            final String MIN_ATTR = "minimum";
            final String MAX_ATTR = "maximum";
            final String SIZE_ATTR = "size";
            final String OWN_ATTR = "own";
            final String TARGET_ATTR = "target";
            final String WEIGHT_ATTR = "weight";
            final String CONVERGENCERATE_ATTR = "convergenceRate";
            // A missing cpu or mem child becomes null, which getElementBasicResource reads as
            // having no values.
            Element cpu = cpuEl.length == 1 ? cpuEl[0] : null;
            Element mem = memEl.length == 1 ? memEl[0] : null;
            minimum = getElementBasicResource(cpu, mem, MIN_ATTR);
            maximum = getElementBasicResource(cpu, mem, MAX_ATTR);
            size = getElementBasicResource(cpu, mem, SIZE_ATTR);
            own = getElementBasicResource(cpu, mem, OWN_ATTR);
            target = getElementBasicResource(cpu, mem, TARGET_ATTR);
            weight = getElementBasicResource(cpu, mem, WEIGHT_ATTR);
            convergenceRate = getElementBasicResource(cpu, mem, CONVERGENCERATE_ATTR);
        }

        public BasicResource getMinimum() {
            return minimum;
        }

        public BasicResource getMaximum() {
            return maximum;
        }

        public BasicResource getSize() {
            return size;
        }

        public BasicResource getOwn() {
            return own;
        }

        public BasicResource getTarget() {
            return target;
        }

        public BasicResource getWeight() {
            return weight;
        }

        public BasicResource getConvergenceRate() {
            return convergenceRate;
        }
    }
}
