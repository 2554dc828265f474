package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 *  The PolicyDescriptor is a container-type independent descriptor that corresponds to a resource policy-of-management. These encompass both workload and partitioning policies.<br>
 *  
 *
 */
public abstract class PolicyDescriptor implements Cloneable, Serializable, Comparable, ResourceRequest {
    /**
     * Proportionality type, which indicates that a policy should allocate more of the target resource as the metric increases.
     */
    public static final String DIRECT_PROPORTIONALITY = "Direct";

    /**
     * Proportionality type, which indicates that a policy should allocate less of the target resource as the metric increases.
     */
    public static final String INVERSE_PROPORTIONALITY = "Inverse";

    //PolicyDescriptor default values
    static final BasicResource DEFAULT_WEIGHT = new BasicResource(1.0D, 0.0D);
    /**
     * Every instance shares these default objects until it replaces a field. clone() gives each
     * copy its own resource objects.
     */
    public static final BasicResource DEFAULT_MIN = new BasicResource(0.0D, 0.0D);
    /**
     * This is the same object as DEFAULT_WEIGHT, not a separate copy.
     */
    static final BasicResource DEFAULT_OWNED = DEFAULT_WEIGHT;
    public static final BasicResource DEFAULT_MAX = new BasicResource(2048.0D, 0.0D);
    static final BasicResource DEFAULT_RATE  = new BasicResource(1.0D, 0.0D);
    static final Integer DEFAULT_PRIORITY = new Integer(100);
    static final BasicResource DEFAULT_TARGET = new BasicResource(0.0D, 0.0D);

    private static List validProportionalityTypes = new ArrayList();
    static {
	validProportionalityTypes.add(DIRECT_PROPORTIONALITY);
	validProportionalityTypes.add(INVERSE_PROPORTIONALITY);
    }

    public static String[] listProportionalityTypes() {
	String[] ary = (String[])validProportionalityTypes.toArray(new String[0]);
	// Each call returns a fresh array, so callers cannot change the valid list through it.
	String[] cloned = new String[ary.length];
	System.arraycopy(ary, 0, cloned, 0, ary.length);
	return cloned;
    }

    public static boolean isValidProportionality(String type) {
	if (type == null)
	    return false;
	// Surrounding whitespace is ignored, but case is not, so " Direct " passes and "direct" fails.
	return validProportionalityTypes.contains(type.trim());
    }

    /**
     * This method should only be used for creating a copy
     * of the object that can be used to store snapshot values
     * of the metrics at a particular point in time.
     */
    public PolicyDescriptor replicate(long readTimeStamp, BasicResource currentReading, BasicResource currentRequest) {
        PolicyDescriptor me = this;
        // The clone gets its own resource copies. The reading and request passed in are then
        // stored as given, not copied.
        PolicyDescriptor clonedPD = (PolicyDescriptor)me.clone();
        clonedPD.timeStamp = readTimeStamp;
        clonedPD.reading = currentReading;
        clonedPD.request = currentRequest;
        return clonedPD;
    }

    /**
     * Assigns the policy ID; it can only be assigned once.
     *
     * @throws IllegalArgumentException if an ID has already been assigned
     */
    public void assignID(long id) throws IllegalArgumentException {
        // Any id of 0 or more counts as assigned, since -1 marks unassigned. Assigning a negative
        // id leaves the policy open to a later assignment.
        if ( this.id >= 0 )
            throw new IllegalArgumentException("Policy ID is immutable. ");
        else
            this.id = id;
    }

    public void rename(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return (desc != null) ? desc : "";
    }

    public void setDescription(String description) {
        // The assert only runs with assertions enabled. Without them null is stored, and
        // getDescription() then returns "".
        assert(description!=null);
        desc = description;
    }

    public long getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Integer getPriority() {
        return priority;
    }

    public HashMap getProportionality() {
        HashMap hm = new HashMap();
        // Get proportionality from the sign on convergence rate
        String res[] = BasicResource.listTypes();
        for (int i = 0; i < res.length; i++) {
            // The sign gives the direction for each resource type: a rate of -0.5 maps to Inverse,
            // while 0 or 0.5 map to Direct.
            if (convergenceRate.get(res[i]) < 0)
                hm.put(res[i], PolicyDescriptor.INVERSE_PROPORTIONALITY);
            else
                hm.put(res[i], PolicyDescriptor.DIRECT_PROPORTIONALITY);
        }
        return hm;
    }

    public BasicResource getReading() {
        return reading;
    }

    public BasicResource getRequest() {
        return request;
    }

    /**
     * Returns the time of the reading from the target container.
     * @return the time.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public BasicResource getTarget() {
        return target;
    }

    /**
     * @return the absolute value of the convergence rate.
     */
    public BasicResource getConvRate() {
		// The sign is dropped here, so -0.5 reads as 0.5. Direction is available only from
		// getProportionality() or getInternalConvRate().
		return BasicResource.abs(convergenceRate);
    }

    /**
     * Method getInternalConvRate
     *
     *
     * @return the convergenceRate as it was assigned.
     *
     */
    public BasicResource getInternalConvRate() {
	return convergenceRate;
    }

    public BasicResource getWeight() {
        return weight;
    }

    public BasicResource getFixed() {
        // A new object is returned on each call.
        return new BasicResource();
    }

    public BasicResource getMin() {
        return minimum;
    }

    /**
     * Returns the owned resource, defaulting to a copy of the weight if unset.
     */
    public BasicResource getOwned() {
        // owned starts as DEFAULT_OWNED, so this copy of the weight happens only after owned has
        // been set to null. The getter then stores the copy.
        if(owned == null) {
            owned = new BasicResource(getWeight());
        }
        return owned;
    }

    public BasicResource getMax() {
        return maximum;
    }

    /**
     * Gets the data input used by this policy.
     * @return the data input in effect.
     */
    public String getDataInput() {
	return dataInput;
    }

    public String toString() {
        return "Name=" + getName() + ", ID=" + getID() + ", Type=" + getType();
    }

    /**
     * Label for the data associated with the weight for a container.
     */
    public String getWeightDataLabel() {
        return "Weight";
    }

    /**
     * Label for the data associated with the target for a container.
     */
    abstract public String getTargetDataLabel();

    /**
     * Label for the data associated with the reading for a container.
     */
    abstract public String getReadingDataLabel();

    /**
     * Label for the data associated with the requested resource for this workload.
     */
    final public String getRequestDataLabel() {
        return "Request Size";
    }

    /**
     * Label for the axis associated with the container's target.
     */
    abstract public String getTargetAxisLabel();

    /**
     * Label for the axis associated with the requested resource for this workload.
     */
    final public String getRequestAxisLabel() {
        return "# CPUs";
    }

    /**
     * Get the Label for the minimum value for this container.
     */
    final public String getMinimumDataLabel() {
        return "PolicyMin";
    }

    /**
     * Get the Label for the owned value for this container.
     */
    final public String getOwnedDataLabel() {
        return "Owned";
    }

    /**
     * Get the Label for the maximum value for this container.
     */
    final public String getMaximumDataLabel() {
        return "PolicyMax";
    }

    /**
     * Get the Label for the convergenceRate for this container.
     */
    final public String getConvRateDataLabel() {
        return "Convergence Rate";
    }

    /**
     * Get the Label for the priority for this container.
     */
    final public String getPriorityDataLabel() {
        return "Priority";
    }

    /**
     * Get the Label of the proportionality for this container.
     */
    final public String getProportionalityDataLabel() {
        return "Metric response";
    }

    /**
     * Get the Label of the data input for this container.
     */
    public String getDataInputDataLabel() {
        return "Data Input";
    }

    public static PolicyDescriptor [] toArray(Collection coll)
    {
        return (PolicyDescriptor[])coll.toArray(new PolicyDescriptor[0]);
    }

    /**
     * Make a copy of this object so that caller doesn't change your
     * resources accidentally
     *
     */
    public Object clone() {
        try {
            // convergenceRate is not copied, so the clone shares it with the original. owned goes
            // through getOwned(), so a null owned is filled on the original as well.
            PolicyDescriptor pd = (PolicyDescriptor) super.clone();
            pd.minimum = (BasicResource) minimum.clone();
            pd.owned = (BasicResource) getOwned().clone();
            pd.maximum = (BasicResource) maximum.clone();
            pd.weight = (BasicResource) weight.clone();
            pd.target  = (BasicResource) target.clone();
            pd.reading = (BasicResource) reading.clone();
            pd.request = (BasicResource) request.clone();
            return pd;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e.getMessage());
        }
    }

    // Returns a negative integer, zero, or a positive integer as this object is
    // less than, equal to, or greater than the specified object.
    public int compareTo(Object obj) throws ClassCastException {
        if (obj instanceof PolicyDescriptor) {
            PolicyDescriptor pd = (PolicyDescriptor) obj;
            // Ordering is by name only, so policies with equal names compare as 0 whatever their
            // IDs. A null name throws NullPointerException.
            return name.compareTo(pd.getName());
        } else {
            throw new ClassCastException("Cannot compare to object: " + obj);
        }
    }

    protected String name;
    protected String desc;
    /**
     * -1 means no ID has been assigned yet; see assignID().
     */
    protected long id = -1;
    protected String type;
    protected Integer priority = DEFAULT_PRIORITY;

    protected BasicResource minimum = DEFAULT_MIN;

    protected BasicResource owned = DEFAULT_OWNED;
    protected BasicResource maximum = DEFAULT_MAX;
    protected BasicResource weight = DEFAULT_WEIGHT;

    // At a minimum DirectProportional policies have: target, reading, convergenceRate, and proportionality
    protected BasicResource target = DEFAULT_TARGET;
    protected BasicResource convergenceRate = DEFAULT_RATE;

    protected String dataInput = "_gwlm_internal_";

    // The last reading taken for this policy.
    protected BasicResource reading = new BasicResource(0.0D, 0.0D);
    // The last request for this policy
    protected BasicResource request = new BasicResource(0.0D, 0.0D);

    /**
     * Stays 0 unless replicate() sets it on a snapshot copy.
     */
    private long timeStamp = 0;

    private static final long serialVersionUID = 7333080704024860205L;
}
