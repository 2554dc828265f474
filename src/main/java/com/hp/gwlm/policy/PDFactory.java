package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.logging.Level;

/**
 * This is the factory for creating new PolicyDescriptors. Each type of policy
 * has its own constructor. This prevents users from using an invalid
 * combination of properties, such as providing a max and min but no target for
 * an OwnBorrow policy.
 * 
 */
public final class PDFactory {

    /** The prefix that is used to construct the class name */
    private static final String CLASS_PREFIX = "com.hp.gwlm.policy.";

    /** The suffix that is used to construct the class name */
    private static final String CLASS_SUFFIX = "PD";

    /*
     * These values refer to existing default policies. Don't change their values!
     */
    public static final long PD_ID_CPU_UTILIZATION = 5;
    /**
     * Keys are Long IDs. The map is filled only by the static initializer.
     */
    private static HashMap defaultPDs = new HashMap();
    public static final int DEFAULT_PD_ID_MAX = 999;
    public static final long PD_ID_OWNS_1_CPU_MAX_REMAINING_CPUS = 13;

    static {

        // If any default fails, the error is logged and the map keeps only the entries added
        // before the failure. Because IDs are assigned after the whole list is built, that means
        // none.
        try {

            ArrayList<PolicyDescriptor> l = new ArrayList<PolicyDescriptor>();

            // IDs follow list order, starting at 0. The fixed sizes get IDs 0 to 4 and utilization
            // gets 5, which is PD_ID_CPU_UTILIZATION. The own-borrow entries get 6 to 13, so the
            // last one is PD_ID_OWNS_1_CPU_MAX_REMAINING_CPUS. Reordering or inserting entries
            // changes existing IDs.
            l.add(makeDefaultFixed(1));
            l.add(makeDefaultFixed(2));
            l.add(makeDefaultFixed(3));
            l.add(makeDefaultFixed(4));
            l.add(makeDefaultFixed(8));
            l.add(makeDefaultUtil());
            l.add(makeDefaultOwnBorrow(0.05, 0.1, 1.0));
            l.add(makeDefaultOwnBorrow(0.1, 0.25, 1.0));
            l.add(makeDefaultOwnBorrow(0.1, 0.5, 1.0));
            l.add(makeDefaultOwnBorrow(0.1, 1.0, 2.0));
            l.add(makeDefaultOwnBorrow(1.0, 2.0, 4.0));
            l.add(makeDefaultOwnBorrow(1.0, 3.0, 6.0));
            l.add(makeDefaultOwnBorrow(1.0, 4.0, 8.0));
            l.add(makeDefaultOwnBorrow(1, 1, PolicyDescriptor.DEFAULT_MAX.get("CPU")));

            // default PDs get IDs in the order they were added
            ListIterator li = l.listIterator();
            long id = 0;
            while (li.hasNext()) {
                PolicyDescriptor pd = (PolicyDescriptor) li.next();
                // This check runs only when assertions are enabled.
                assert id <= DEFAULT_PD_ID_MAX;
                pd.assignID(id);
                // The post-increment means the current ID is used as the key before the next one
                // is taken.
                defaultPDs.put(new Long(id++), pd);
            }

        } catch (Exception e) {
            // This is really bad.... Default PD's will not work and 
            // new ones probably won't be created
            Log.severe(Utils.getMessageText(MessageKey.ERROR_CREATING_DEFAULT_POLICIES, null));
            Log.log(Level.SEVERE, e);
        }
        
    }

    private PDFactory() {
    }

    /**
     * The name is built from the size, for example 1 gives "Fixed_1_CPU" and 8 gives
     * "Fixed_8_CPUs".
     */
    static PolicyDescriptor makeDefaultFixed(int i) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("Fixed_" + i);
        if (i <= 1) {
            sb.append("_CPU");
        } else {
            sb.append("_CPUs");
        }
        // The runtime classes of these arguments (String, String, BasicResource) select the
        // FixedPD(String, String, BasicResource) constructor.
        Object[] args = { sb.toString(), PDTypes.FIXED, new BasicResource(i, 0.0) };

        return PDFactory.create(args);
    }

    static PolicyDescriptor makeDefaultUtil() throws Exception {
        // Two strings select the UtilizationPD(String, String) constructor, which uses the default
        // target and input.
        Object[] args = { "CPU_Utilization", PDTypes.UTILIZATION };

        return PDFactory.create(args);
    }

    /**
     * The minimum never appears in the name. For example, (0.05, 0.1, 1.0) gives
     * "Owns_0.1_CPU-Max_1_CPU", and (1.0, 2.0, 4.0) gives "Owns_2_CPUs-Max_4_CPUs". A max at or
     * above DEFAULT_MAX gives "...Max_remaining_CPUs".
     */
    static PolicyDescriptor makeDefaultOwnBorrow(double min, double owned,
            double max) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("Owns_");
        DecimalFormat df = new DecimalFormat("0.##");
        // Whole-number format: a non-integer owned or max of 1 or more is rounded half-even in the
        // name, so 2.5 shows as "2".
        DecimalFormat df2 = new DecimalFormat("0");
        if (owned < 1.0) {
            sb.append(df.format(owned));
        } else {
            sb.append(df2.format(owned));
        }
        if (owned <= 1.0) {
            sb.append("_CPU-Max_");
        } else {
            sb.append("_CPUs-Max_");
        }
        if (max <= 1.0){
            sb.append(df2.format(max));
            sb.append("_CPU");
        } else if (max >= PolicyDescriptor.DEFAULT_MAX.get("CPU")) {
            sb.append("remaining_CPUs");
        } else {
            sb.append(df2.format(max));
            sb.append("_CPUs");
        }
        Object[] args = { sb.toString(), PDTypes.OWN_BORROW,
                new BasicResource(min, 0.0), new BasicResource(owned, 0.0),
                new BasicResource(max, 0.0) };
        return PDFactory.create(args);
    }

    /**
     * Returns the list of valid PD types.
     */
    public static String[] listTypes() {
        // PDTypes returns its own array, so a copy is handed out to keep callers from changing the
        // shared list.
        String[] validTypes = PDTypes.listTypes();
        String[] result = new String[validTypes.length];
        System.arraycopy(validTypes, 0, result, 0, validTypes.length);
        return result;
    }

    /**
     * Constructs a new PolicyDescriptor with the given arguments
     * 
     * @param name
     *            The name of the PD
     * @param type
     *            The type of the PD. Must be one of the strings returned by
     *            {@link #listTypes}
     * @param dataInput
     *            The source of input data for this PD
     * @param priority
     *            The priority of this WLG
     * @param convergenceRate
     *            The convergence rate for entitlement
     * @param min
     *            The minimum allocation for the workload group
     * @param owned
     *            The owned allocation for the workload group
     * @param max
     *            The maximum allocation for the workload group
     * @param weight
     *            The relative weight compared to other workload groups of the
     *            same priority
     * @param target
     *            The target value for the data
     * @return A new policy descriptor with the given values
     * @throws Exception
     *             if problems are encountered while creating the PolicyDescriptor
     */
    public static PolicyDescriptor create(String name, String type,
            String dataInput, Integer priority, BasicResource convergenceRate, 
            BasicResource min, BasicResource owned, BasicResource max, BasicResource weight,
            BasicResource target) throws Exception {

        PolicyDescriptor pd = null;
        // A null type throws NullPointerException here. This overload builds the PD directly and
        // does not run Validate; create(Object[]) does.
        if (type.equals(PDTypes.UTILIZATION)) {
            // Utilization PDs take no owned value (owned is set to min) and ignore dataInput.
            pd = new UtilizationPD(name, type, priority, min, max, weight,
                    target, convergenceRate);
        } else if (type.equals(PDTypes.OWN_BORROW)) {
            pd = new OwnBorrowPD(name, type, priority, min, owned, max, weight,
                    target, convergenceRate);
        } else if (type.equals(PDTypes.FIXED)) {
            // A fixed PD uses only min as its size; every other argument is ignored.
            pd = new FixedPD(name, type, min);
        } else if (type.equals(PDTypes.CUSTOM)) {
            pd = new CustomPD(name, type, priority, min, owned, max, weight,
                    target, convergenceRate, dataInput);
        } else {
            throw new GwlmException(MessageKey.INVALID_POLICY_TYPE,
                    new Object[] {type });
        }

        return pd;
    }

    /**
     * Constructs a policy based on an array of {"name", "type" } or
     * { "name", "type", min, owned, max } or
     * { "name", "type", target }
     * 
     * The PD class and constructor are looked up from the type and the
     * classes of the arguments.
     * 
     * @param args
     * @return a new Policy
     * @throws Exception
     */
    public static PolicyDescriptor create(Object[] args) throws Exception {
        // The type string must match a class name exactly. For example, "Fixed" resolves to
        // com.hp.gwlm.policy.FixedPD.
        String className = new StringBuffer().append(CLASS_PREFIX).append(
                (String) args[1]).append(CLASS_SUFFIX).toString();
        Class[] argTypes = new Class[args.length];
        Object[] parms = new Object[args.length];

        for (int i = 0; i < args.length; i++) {
            // Constructor lookup uses the exact runtime classes. A null element throws
            // NullPointerException, and a subclass of BasicResource or a primitive parameter type
            // will not match.
            argTypes[i] = args[i].getClass();
            parms[i] = args[i];
        }

        PolicyDescriptor pdT = createObject(className, argTypes, parms);

        return pdT;
    }

    private static PolicyDescriptor createObject(String className,
            Class[] inArT, Object[] inAr) throws Exception {
        Constructor myCons = null;
        Class myClass = null;
        try {
            myClass = Class.forName(className);
            // getDeclaredConstructor also finds the package-private constructors of the PD
            // classes.
            myCons = myClass.getDeclaredConstructor(inArT);
        } catch (ClassNotFoundException e) {
            throw new GwlmException(MessageKey.ERROR_CREATING_POLICY,
                    new Object[] {
                            new StringBuffer().append("Invalid policy type:")
                                    .append((String) inAr[1]).toString() }, e);
        } catch (NoSuchMethodException e) {
            throw new GwlmException(MessageKey.ERROR_CREATING_POLICY,
                    new Object[] { "Invalid constructor" }, e);
        }

        PolicyDescriptor pd = null;
        try {
            pd = (PolicyDescriptor) myCons.newInstance(inAr);
        } catch (InstantiationException e) {
            // This exception should not happen because we are not abstract.
            throw new GwlmException(MessageKey.ERROR_CREATING_POLICY,
                    new Object[] { "Instantiating abstract (policy) class" }, e);
        } catch (IllegalAccessException e) {
            throw new GwlmException(MessageKey.ERROR_CREATING_POLICY,
                    new Object[] { "Illegal access" }, e);
        } catch (IllegalArgumentException e) {
            // This should not happen since the parameters were found with getDeclaredConstructor()
            throw new GwlmException(MessageKey.ERROR_CREATING_POLICY,
                    new Object[] { "Parameter mismatch in PDFactory" }, e);
        } catch (InvocationTargetException e) {
            // This exception is thrown if the underlying constructor of the policy fails
            throw new GwlmException(MessageKey.ERROR_CREATING_POLICY,
                    new Object[] { "Instantiating policy failed" }, e);
        }

        // throws a ValidationException if the new PD has errors
        validate(pd);

        return pd;
    }

    /**
     * Does a sanity check on a new PD.  
     * 
     * @return a list of warnings about this PD, if any
     */
    public static String[] validate(PolicyDescriptor pd)
            throws ValidationException {
        // The Validate constructor runs every check and throws if any error is found. Warnings are
        // returned only when there are no errors.
        Validate validate = new Validate(pd);
        return validate.getWarnings();
    }

    /**
     * Returns the Default PolicyDescriptors
     */
    public static PolicyDescriptor[] getDefaults() {
        // HashMap order is not ID order, so the defaults come back in no defined sequence.
        return (PolicyDescriptor[]) PDFactory.defaultPDs.values().toArray(
                new PolicyDescriptor[0]);
    }

    /**
     * Checks if a particular PolicyDescriptor is a Default PolicyDescriptor
     */
    public static boolean isDefault(PolicyDescriptor pd) {
        // Membership is decided by ID alone. Any PD carrying ID 0 to 13 counts as a default.
        return PDFactory.defaultPDs.containsKey(new Long(pd.getID()));
    }
   
 }
