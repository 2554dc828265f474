package com.hp.gwlm.repository;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.util.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper class for converting policies (PolicyDescriptors) to and from dom elements.
 */
class XMLPolicyMaker {

    /**
     * The dom document element, used as a factory for building nodes.
     */
    private Document doc;

    private XMLUtil xmlUtil;

    /**
     * Create the dom element representing a policy definition.
     * 
     * @param pd the policy holding the policy definition.
     * @return dom element, suitable for serialization as xml.
     */
    Element buildPolicyElement(PolicyDescriptor pd) {
        // Type matching is exact and case-sensitive, and only these four type names select a
        // builder.
        String type = pd.getType();
        PolicyElementBuilder builder = null;
        if (type.equals("Custom"))
            builder = new CustomPolicyElementBuilder(pd);
        else if (type.equals("Fixed"))
            builder = new FixedPolicyElementBuilder(pd);
        else if (type.equals("OwnBorrow"))
            builder = new OwnBorrowPolicyElementBuilder(pd);
        else if (type.equals("Utilization"))
            builder = new UtilizationPolicyElementBuilder(pd);
        return builder.buildElement();
    }

    /**
     * Create the policyDescriptor object corresponding to the
     * policy definition dom element.
     * 
     * @param pdElement the dom element holding the policy definition.
     * @return abstract policy descriptor, which can be used as keys
     * to manage policies.
     * @throws XMLConfigException if the configuration is incorrect.
     * @throws Exception if the policy descriptor cannot be created.
     */
    @SuppressWarnings("deprecation")
    PolicyDescriptor buildPolicyDescriptor(Element pdElement)
        throws XMLConfigException, Exception {
        // depending on policy type, create an appropriate builder
        String type = pdElement.getAttribute("type");
        PolicyDescriptorBuilder builder = null;
        if (type.equals("Custom"))
            builder = new CustomPolicyDescriptorBuilder(pdElement);
        else if (type.equals("Fixed"))
            builder = new FixedPolicyDescriptorBuilder(pdElement);
        else if (type.equals("OwnBorrow"))
            builder = new OwnBorrowPolicyDescriptorBuilder(pdElement);
        else if (type.equals("Utilization"))
            builder = new UtilizationPolicyDescriptorBuilder(pdElement);
        return builder.buildPD();
    }

    /**
     *@param doc The dom document, used as a factory for building nodes.
     */
    XMLPolicyMaker(Document doc) {
        this.doc = doc;
        xmlUtil = new XMLUtil(this.doc);
    }

    /**
     * Abstract class to build a policy descriptor from XML elements. Holds the
     * basic logic for reading policy properties stored in a dom object.
     * <ul>
     * <li>init() reads properties, performs basic checks, and populates the
     * abstract parts of the object.</li>
     * <li>buildPD() uses the values read by init() to create the appropriate
     * policy descriptor instance.</li>
     * </ul>
     */
    private abstract class PolicyDescriptorBuilder {
        protected String name;
        protected String type;
        protected long timeStamp;
        protected XMLUtil.BasicResources resrc;
        protected Integer priority;

        @SuppressWarnings("synthetic-access")
        void init(Element pdElement) throws XMLConfigException {
            // Name and type are trimmed before the identifier check, so surrounding whitespace in
            // the attribute is accepted and dropped.
            name = pdElement.getAttribute("name");
            type = pdElement.getAttribute("type");
            if (null != name && null != type) {
                name = name.trim();
                type = type.trim();
                String s = Utils.checkLegalIdentifier(name);
                if (null != s)
                    throw new XMLConfigException(MessageKey.XM_ILLEGAL_NAME,
                        new Object[]{"policy", s});
            }
            // BasicResources is an inner class of XMLUtil and needs its instance to find the
            // direct cpu and mem children of the policy element.
            resrc = xmlUtil.new BasicResources(pdElement);
            // A missing priority element leaves this null, and each buildPD then takes the
            // priority from its default descriptor.
            priority = xmlUtil.getElementIntegerValue(pdElement, "priority");
        }

        /**
         * Create policy descriptor corresponding to dom element.
         * @throws Exception associated with building the policy descriptor.
         * @return the policy descriptor corresponding to the dom element.
         */
        abstract PolicyDescriptor buildPD() throws Exception;

    }

    /**
     * Logic for building a Fixed policy descriptor from its dom element.
     */
    private class FixedPolicyDescriptorBuilder
        extends PolicyDescriptorBuilder {

        @SuppressWarnings("synthetic-access")
        FixedPolicyDescriptorBuilder(Element pdElement) throws XMLConfigException {
            init(pdElement);
            // only own is used from resrc
            assert type.equals("Fixed");
        }

        @SuppressWarnings("synthetic-access")
        PolicyDescriptor buildPD() throws Exception {
            // Only the own values are used. Priority and the other resource values in the element
            // are ignored for Fixed policies.
            PolicyDescriptor pd = PDFactory.create(new Object[]{name, type, resrc.getOwn()});
            return pd;
        }
    }

    /**
     * Logic for building a Utilization policy descriptor from its dom element.
     */
    private class UtilizationPolicyDescriptorBuilder
        extends PolicyDescriptorBuilder {

        @SuppressWarnings("synthetic-access")
        UtilizationPolicyDescriptorBuilder(Element pdElement) throws XMLConfigException {
            init(pdElement);
            assert type.equals("Utilization");
        }

        @SuppressWarnings("synthetic-access")
        @Override
        PolicyDescriptor buildPD() throws Exception {
            // This descriptor is built from name and type only and supplies a value for every
            // field the element leaves out.
            PolicyDescriptor defPD = PDFactory.create(new Object[]{name, type});

            // values missing in the dom element are taken from the default descriptor
            PolicyDescriptor pd = PDFactory.create(new Object[]{name, type,
                    (null == priority ? defPD.getPriority() : priority),
                    (null == resrc.getMinimum() ? defPD.getMin() : resrc.getMinimum()),
                    (null == resrc.getMaximum() ? defPD.getMax() : resrc.getMaximum()),
                    (null == resrc.getWeight() ? defPD.getWeight() : resrc.getWeight()),
                    (null == resrc.getTarget() ? defPD.getTarget() : resrc.getTarget()),
                    (null == resrc.getConvergenceRate()
                            ? defPD.getConvRate()
                            : resrc.getConvergenceRate())});
            return pd;
        }
    }

    /**
     * Logic for building a Own or borrow policy descriptor from its dom element.
     */
    private class OwnBorrowPolicyDescriptorBuilder
        extends PolicyDescriptorBuilder {

        @SuppressWarnings("synthetic-access")
        OwnBorrowPolicyDescriptorBuilder(Element pdElement) throws XMLConfigException {
            init(pdElement);
            // All props except size and timestamp
            assert type.equals("OwnBorrow");
        }

        @SuppressWarnings("synthetic-access")
        @Override
        PolicyDescriptor buildPD() throws Exception {
            BasicResource min = resrc.getMinimum();
            BasicResource own = resrc.getOwn();
            BasicResource max = resrc.getMaximum();
            BasicResource weight = resrc.getWeight();
            BasicResource target = resrc.getTarget();
            BasicResource convRate = resrc.getConvergenceRate();

            // The default descriptor is built from the element's own min, own and max, so its
            // priority, target and rate can depend on them.
            PolicyDescriptor defPD = PDFactory.create(new Object[]{name, type, min, own, max});

            // A missing weight falls back to own, not to the default descriptor. For example, own
            // of 2 CPUs with no weight gives a weight of 2.
            PolicyDescriptor pd = PDFactory.create(new Object[]{name, type,
                    (null == priority ? defPD.getPriority() : priority), min, own, max,
                    (null == weight ? own : weight),
                    (null == target ? defPD.getTarget() : target),
                    (null == convRate ? defPD.getConvRate() : convRate)});
            return pd;
        }
    }

    /**
     * Logic for building a custom policy descriptor from its dom element.
     */
    private class CustomPolicyDescriptorBuilder
        extends PolicyDescriptorBuilder {
        /**
         * Both maps have one key per resource name. The value is null when that resource element
         * or its metric child is absent.
         */
        private HashMap metricName; // map for metric Name SLO tag
        private HashMap metricResponse; // map for metric response SLO tag

        @SuppressWarnings("synthetic-access")
        CustomPolicyDescriptorBuilder(Element pdElement) throws XMLConfigException {
            init(pdElement);
            String mTag = "metric";
            metricName = xmlUtil.getChildAttributeMap(pdElement, mTag, "name");
            metricResponse = xmlUtil.getChildAttributeMap(pdElement, mTag, "response");
            // Only metric names are checked as identifiers. Null entries are skipped, and response
            // values are taken unchecked.
            for (Iterator i = metricName.values().iterator(); i.hasNext();) {
                String name = (String)i.next();
                if (null != name) {
                    String s = Utils.checkLegalIdentifier(name);
                    if (null != s)
                        throw new XMLConfigException(MessageKey.XM_ILLEGAL_NAME, new Object[]{
                                mTag, s});
                }
            }
            assert(type.equals("Custom"));
        }

        @SuppressWarnings("synthetic-access")
        @Override
        PolicyDescriptor buildPD() throws Exception {
            // Target is passed through as read, with no fallback, so it may be null. The default
            // descriptor also sees it along with the metric maps.
            BasicResource trgt = resrc.getTarget();
            PolicyDescriptor defPD = PDFactory.create(new Object[]{name, type, trgt, metricName,
                    metricResponse});
            // values missing in the dom element are taken from the default descriptor
            PolicyDescriptor pd = PDFactory.create(new Object[]{name, type,
                    (null == priority ? defPD.getPriority() : priority),
                    (null == resrc.getMinimum() ? defPD.getMin() : resrc.getMinimum()),
                    (null == resrc.getOwn()
                            ? null == resrc.getMinimum() ? defPD.getMin() : resrc.getMinimum()
                            : resrc.getOwn()),
                    (null == resrc.getMaximum() ? defPD.getMax() : resrc.getMaximum()),
                    (null == resrc.getWeight() ? defPD.getWeight() : resrc.getWeight()), trgt,
                    (null == resrc.getConvergenceRate()
                            ? defPD.getConvRate()
                            : resrc.getConvergenceRate()), metricName, metricResponse});
            return pd;
        }
    }

    /**
     * Helper class to extract policy definitions from policy descriptor
     * objects and store it in dom element.
     */
    private abstract class PolicyElementBuilder {
        protected PolicyDescriptor pd;

        /**
         * Shared root for every policy type. Subclasses append resource children and, except
         * Fixed, a priority leaf.
         */
        protected Element createElement() {
            Element pdElement = doc.createElement("policyDefinition");
            pdElement.setAttribute("name", pd.getName());
            pdElement.setAttribute("type", pd.getType());
            pdElement.setAttribute("time", Long.toString(pd.getTimeStamp()));
            return pdElement;
        }

        /**
         * Build dom element corresponding to policy.
         * @return dom element representing the policy
         */
        abstract Element buildElement();
    }

    /**
     * Logic for serializing a fixed policy descriptor.
     */
    private class FixedPolicyElementBuilder extends PolicyElementBuilder {
        FixedPolicyElementBuilder(PolicyDescriptor pd) {
            this.pd = pd;
            assert this.pd != null;
            assert this.pd.getType().equals("Fixed");
        }

        private Element buildPolicyBasicResourceElement(String name, String resrc) {
            Element res = doc.createElement(name);
            // The Fixed descriptor's target is written under the own tag, which is the tag
            // FixedPolicyDescriptorBuilder reads back.
            res.appendChild(xmlUtil.buildTextLeaf("own", pd.getTarget().get(resrc)));
            return res;
        }

        @Override
        Element buildElement() {
            // Only the CPU share is written. When the element is read back, memory values become 0
            // because no mem element exists.
            final String cpu = "CPU";
            Element pdElement = createElement();
            pdElement.appendChild(buildPolicyBasicResourceElement("cpu", cpu));
            return pdElement;
        }
    }

    /**
     * Logic for serializing a utilization policy descriptor.
     */
    private class UtilizationPolicyElementBuilder extends PolicyElementBuilder {
        UtilizationPolicyElementBuilder(PolicyDescriptor pd) {
            this.pd = pd;
            assert this.pd != null;
            assert this.pd.getType().equals("Utilization");
        }
        private Element buildPolicyBasicResourceElement(String name, String resrc) {
            Element cpuEl = doc.createElement(name);
            cpuEl.appendChild(xmlUtil.buildTextLeaf("minimum", pd.getMin().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("maximum", pd.getMax().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("target", pd.getTarget().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("weight", pd.getWeight().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("convergenceRate", pd.getConvRate()
                    .get(resrc)));
            return cpuEl;
        }

        @Override
        Element buildElement() {
            final String cpu = "CPU";
            Element pdElement = createElement();
            pdElement.appendChild(buildPolicyBasicResourceElement("cpu", cpu));
            // getPriority must be non-null here. The read side guarantees this by filling a
            // missing priority from the default descriptor.
            pdElement.appendChild(xmlUtil.buildTextLeaf("priority", pd.getPriority().intValue()));
            return pdElement;
        }
    }

    /**
     * Logic for serializing an OwnBorrow policy descriptor.
     */
    private class OwnBorrowPolicyElementBuilder extends PolicyElementBuilder {
        OwnBorrowPolicyElementBuilder(PolicyDescriptor pd) {
            this.pd = pd;
            assert this.pd != null;
            assert this.pd.getType().equals("OwnBorrow");
        }
        private Element buildPolicyBasicResourceElement(String name, String resrc) {
            Element cpuEl = doc.createElement(name);
            cpuEl.appendChild(xmlUtil.buildTextLeaf("minimum", pd.getMin().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("maximum", pd.getMax().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("own", pd.getOwned().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("target", pd.getTarget().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("weight", pd.getWeight().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("convergenceRate", pd.getConvRate()
                    .get(resrc)));
            return cpuEl;
        }

        @Override
        Element buildElement() {
            final String cpu = "CPU";
            Element pdElement = createElement();
            pdElement.appendChild(buildPolicyBasicResourceElement("cpu", cpu));
            pdElement.appendChild(xmlUtil.buildTextLeaf("priority", pd.getPriority().intValue()));
            return pdElement;
        }
    }

    /**
     * Logic for serializing a custom policy descriptor.
     */
    private class CustomPolicyElementBuilder extends PolicyElementBuilder {
        CustomPolicyElementBuilder(PolicyDescriptor pd) {
            this.pd = pd;
            assert this.pd != null;
            assert this.pd.getType().equals("Custom");
        }
        private Element buildPolicyBasicResourceElement(String name, String resrc) {
            Element cpuEl = doc.createElement(name);
            cpuEl.appendChild(xmlUtil.buildTextLeaf("minimum", pd.getMin().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("maximum", pd.getMax().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("own", pd.getOwned().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("target", pd.getTarget().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("weight", pd.getWeight().get(resrc)));
            cpuEl.appendChild(xmlUtil.buildTextLeaf("convergenceRate", pd.getConvRate()
                    .get(resrc)));
            Element metric = doc.createElement("metric");
            // The response is written as an attribute of cpu/metric, where getChildAttributeMap
            // looks for it on read. The map is keyed by resource name, hence the cast.
            metric.setAttribute("response", (String) pd.getProportionality().get(resrc));
            metric.setAttribute("name", pd.getDataInput());
            cpuEl.appendChild(metric);
            return cpuEl;
        }

        @Override
        Element buildElement() {
            final String cpu = "CPU";
            Element pdElement = createElement();
            pdElement.appendChild(buildPolicyBasicResourceElement("cpu", cpu));
            pdElement.appendChild(xmlUtil.buildTextLeaf("priority", pd.getPriority().intValue()));
            return pdElement;
        }
    }
}
