package com.hp.gwlm.repository;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Utility methods and statics used by ValidateDeploy*
 */
class ValidateDeployBase {

    ////////////////////////////////
    //   attributes
    ////////////////////////////////

    /** Workloads being validated */
    protected Workload[] wklds;

    /** ResourceDomain for which the validation is being run */
    protected ResourceDomainDescriptor rdd;

    /** Sum of assured resources over all workloads in the rdd */
    protected BasicResource policyMinSum;

    /** Sum of the maximum resources possible for all policies  */
    protected BasicResource policyMaxSum;

    /**
     * Minimum granularity over all container types, because the constructor runs before the
     * container types in use are known.
     */
    protected BasicResource granularity;

    /** Save validation errors */
    protected ArrayList errors = new ArrayList();

    /** Save validation warnings */
    protected ArrayList warnings = new ArrayList();

    /** Map of workload id to their policy descriptors */
    protected Map wkldPolicyMap;

    /** Map of workload id to the workload */
    protected Map wkldMap;

    /** error method name prefixe */
    private final static String ERROR_METHOD_PREFIX = "error";

    /** warning method name prefixe */
    private final static String WARNING_METHOD_PREFIX = "warn";

    ////////////////////////////////
    //   constructors
    ////////////////////////////////


    /**
     * @param rdd the resource domain that is being validated.
     * @param wklds list of workloads used by the resource domain.
     * @exception com.hp.gwlm.common.ValidationException
     */
    ValidateDeployBase(ResourceDomainDescriptor rdd, Workload[] wklds)
        throws ValidationException {

        this.wklds = wklds;
        this.rdd = rdd;

        // A null workload array or rdd fails with NullPointerException, not ValidationException,
        // before any totals are computed.
        if (this.wklds == null) {
            throw new NullPointerException("wklds is null");
        }

        if (this.rdd == null) {
            throw new NullPointerException("rdd is null");
        }

        // We don't know what types of containers we'll have at this
        // point so we'll use the weakest granularity...
        granularity = ContainerTypes.getMinimumGranularity();

        // Total the assured resources for each policy and build a mapping of
        // workload ids to their policy descriptors...
        this.policyMinSum = new BasicResource();
        this.policyMaxSum = new BasicResource();

        // Each workload adds its largest policy minimum to policyMinSum and its smallest policy
        // maximum to policyMaxSum. A workload with no policies adds zero to the first and
        // Double.MAX_VALUE to the second.
        for (int i = 0; i < this.wklds.length; i++) {
            policyMinSum =
                policyMinSum.sum(computeWorkloadMin(this.wklds[i]));

            policyMaxSum =
                policyMaxSum.sum(computeWorkloadMax(this.wklds[i]));
        }

        // create framework to use to quickly lookup workload and
        // policy descriptors given a workload id.
        this.wkldPolicyMap = new HashMap();
        this.wkldMap = new HashMap();
        // Keys are boxed Long ids, so lookups must also use Long. If two workloads share an id,
        // the later one replaces the earlier in both maps.
        for (int i = 0; i < this.wklds.length; i++) {
           wkldPolicyMap.put(new Long(this.wklds[i].getID()),
                                  this.wklds[i].getPolicyDescriptors());
           wkldMap.put(new Long(this.wklds[i].getID()), this.wklds[i]);
        }
    }


    ////////////////////////////////
    //   implementation
    ////////////////////////////////

    /**
     * Using the reflection API, call every method named error* or warn*
     */
    void doValidation(Class cls) throws ValidationException {
        // We invoke the warn* and error* methods in the order in which
        // the reflection API returns them.  There is no guarantee about
        // order.
        Method[] m = cls.getDeclaredMethods();

        // Only methods declared on cls itself are scanned, not inherited ones. A matched method
        // must take no parameters and be callable from this package. A name equal to the bare
        // prefix, such as "warn", is skipped.
        for (int i = 0; i < m.length; i++) {
            String name = m[i].getName();
            boolean isWarning =
                (name.length() > WARNING_METHOD_PREFIX.length() &&
                 name.substring(0, WARNING_METHOD_PREFIX.length())
                 .equals(WARNING_METHOD_PREFIX));
            boolean isError =
                (name.length() > ERROR_METHOD_PREFIX.length() &&
                 name.substring(0, ERROR_METHOD_PREFIX.length())
                 .equals(ERROR_METHOD_PREFIX));

            if (!isWarning && !isError) {
                continue;
            }

            // Any failure, including an exception thrown inside a check, stops the run at once.
            // The ValidationException then carries only the generic message and the cause, not the
            // errors collected so far.
            try {
                m[i].invoke(this, (Object[])null);
           }
            catch (IllegalAccessException e) {
                Log.log(Level.FINEST, e);
                throw new ValidationException
                    (Utils.getMessageText(MessageKey.VALIDATE_ERROR, null), e);
            }
            catch (InvocationTargetException e) {
                Log.log(Level.FINEST, e);
                throw new ValidationException
                    (Utils.getMessageText(MessageKey.VALIDATE_ERROR, null), e);
            }
        }

        // Warnings alone never throw. Callers read them through getWarnings. The exception carries
        // both lists.
        if (this.errors.size() > 0) {
            throw new ValidationException(getErrors(), getWarnings());
        }
    }


    /**
     * Fetch the errors that occured during validation
     *
     * @return The errors if any were encountered by the validation process. An
     * empty array if no errors were encountered.
     */
    private String[] getErrors() {
        return (String[])this.errors.toArray(new String[0]);
    }

    /**
     * Fetch the warnings that occured during validation
     *
     * @return The warnings if any were encountered by the validation process. An
     * empty array if no warnings were encountered.
     */
    String[] getWarnings() {
        return (String[])this.warnings.toArray(new String[0]);
    }

    /*
     * Returns a collection of new unique strings.
     */
    Set uniqStrings(Collection items) {
        // Removes duplicates and keeps the order in which items were first seen.
        return new LinkedHashSet(items);
    }

    /**
     * Null items are skipped. Returns null when items is null or holds no non-null item. A null
     * delim joins the items with nothing between them. Example: ["a", null, "b"] with "," gives
     * "a,b". A non-String item throws ClassCastException.
     */
    String joinStrings(Collection items, String delim) throws ClassCastException {
        if (items == null)
            return null;

        StringBuffer joined = null;

        for(Iterator iter = items.iterator(); iter.hasNext();) {
            String curItem = (String)iter.next();

            if (curItem == null)
                continue;

            if (joined == null) {
                joined = new StringBuffer(curItem);
                continue;
            }

            if (delim != null)
                joined.append(delim);

            joined.append(curItem);
        }

        if (joined == null)
            return null;

        return joined.toString();
    }


    /**
     * Compute the maximum resources that can be delivered for this workload
     * according to the policy maximums.
     *
     * @param wkld workload
     *
     * @return the maximum resources that make
     * sense to allocate for wkld.
     */
    protected BasicResource computeWorkloadMax(Workload wkld) {
        BasicResource maxWkldResource;

        PolicyDescriptor[] policies = wkld.getPolicyDescriptors();
        if (policies == null || policies.length <= 0) {
            /* if there are no policy descriptors, the workload can
             * acquire an infinite amount of resources.
             */
            return new BasicResource
                (Double.MAX_VALUE, Double.MAX_VALUE);
        }


        // Starts from the first policy's maximum and folds the rest in with min, so the most
        // restrictive maximum bounds the workload.
        maxWkldResource = new BasicResource(policies[0].getMax());
        for (int i = 1; i < policies.length; i++) {
            maxWkldResource = maxWkldResource.min(policies[i].getMax());
        }

        return maxWkldResource;
    }

    /**
     * Compute the maximum resources that can be delivered for this workload
     * according to the policy minimums.
     *
     * @param wkld workload
     *
     * @return the maximum necessary resources for wkld
     */
    protected BasicResource computeWorkloadMin(Workload wkld) {
        BasicResource minWkldResource;

        PolicyDescriptor[] policies = wkld.getPolicyDescriptors();
        if (policies == null || policies.length <= 0) {
            /* if there are no policy descriptors, the workload can
             * get by on zero resources.
             */
            return new BasicResource();
        }


        // Folds policy minimums with max, so the workload needs the largest minimum that any of
        // its policies asks for.
        minWkldResource = new BasicResource(policies[0].getMin());
        for (int i = 1; i < policies.length; i++) {
            minWkldResource = minWkldResource.max(policies[i].getMin());
        }

        return minWkldResource;
    }



    /**
     * Adds one message to errors for each container and policy pair where expr.test is true. The
     * text comes from key with getCPUArgs, followed by the SRD, policy and workload names. The
     * errors argument may be the warnings list. A null container array adds nothing.
     */
    protected void validateEachContainer(ValidateExpression expr,
                                         Collection errors, MessageKey key) {

        ContainerDescriptor[] descrips = rdd.getContainerDescriptors();
        if (descrips == null) {
            return;
        }

        for (int i = 0; i < descrips.length; i++) {
            // get all of the policies for this container and test to see if
            // the expression has been satisfied for any of them.
            PolicyDescriptor[] policies = (PolicyDescriptor[])
                wkldPolicyMap.get(new Long(descrips[i].getWkldID()));
            Workload wkld = (Workload)
                wkldMap.get(new Long(descrips[i].getWkldID()));
            // Both maps are filled from the same ids. So when policies is found, wkld is found
            // too. Workloads with null policy arrays are skipped here.
            if (policies == null) {
                continue;
            }

            for (int p = 0; p < policies.length; p++) {
                if (!expr.test(descrips[i], policies[p])) {
                    continue;
                }

                // If we get here, we know that we have a warning or an error
                // to add...
                errors.add(new StringBuffer()
                    .append(Utils.getMessageText
                            (key, expr.getCPUArgs(descrips[i], policies[p])))
                    .append(" SRD: ").append(rdd.getName())
                    .append("; Policy: ").append(policies[p].getName())
                    .append("; Workload: ").append(wkld.getName())
                    .toString());
            }
        }
    }


    /**
     * Create a MultiMap mapping policy type to workload names (Strings).
     * This map can give you a quick look up to tell you whether each workload
     * has a particular type of policy or not.  If the policy type map returns
     * null for a given policy type key then no workload has that policy
     * type.
     */
    protected MultiMap buildPolicyTypeMap() {
       MultiMap typeMap = new MultiMap();

       for (int i = 0; i < wklds.length; i++) {
          PolicyDescriptor[] policies = wklds[i].getPolicyDescriptors();
          // Workloads with no policy array add nothing, so they appear under no type.
          if (policies == null) {
             continue;
          }
          for (int j = 0; j < policies.length; j++) {
             typeMap.put(policies[j].getType(), wklds[i].getName());
          }
       }

       return typeMap;
    }








    /**
     * An implementation of a particular expression that can be executed on
     * a ContainerDescriptor and PolicyDescriptor object pair.  The purpose is
     * to allow useful blocks of validation code to be pulled out into a
     * single place and reused.
     */
    protected interface ValidateExpression {

        /**
         * Returns true when this pair should produce a message.
         */
        boolean test(ContainerDescriptor cntr, PolicyDescriptor policy);

        /**
         * Arguments for the message text of the key given to validateEachContainer.
         */
        Object[] getCPUArgs(ContainerDescriptor cntr, PolicyDescriptor policy);
    }

}
