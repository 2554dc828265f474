/*
 * Validates a resource domain and its workloads against container limits, policy amounts, other
 * known domains and the ancestor hierarchy, collecting messages into the inherited errors and
 * warnings lists. The constructor lets the base class set up the domain, workloads, policy map,
 * sums and granularity, then loads every known domain and calls doValidation. Each no-argument
 * check method reads that shared state and appends localized messages. Static helpers such as
 * dfltCheck, valFixedPolContainerMax and the ancestorCheck methods return message lists, and
 * rcdValErrors merges them into errors. One check, disableWarningInappropriateTicapModeIgnored,
 * also changes the domain by forcing its ticap mode to none.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Check methods are named with error, warn or disable prefixes and report only through the errors
 * and warnings lists kept by ValidateDeployBase.
 */
class ValidateDeploy extends ValidateDeployBase {

    /**
     * Every domain known to the repository, or the test hook array; read by the cross-domain
     * checks for deployed workloads and family domains.
     */
    protected ResourceDomainDescriptor [] allRDDs;
    // When set, used instead of the descriptors from the repository.
    protected static ResourceDomainDescriptor [] testHookRDDs;

    /**
     * Validation runs inside the constructor, so a caller gets a fully checked object or a
     * ValidationException from loading the domain list.
     */
    ValidateDeploy(ResourceDomainDescriptor rdd, Workload wklds[])

        throws ValidationException
    {
        // The base constructor must run first because the checks read rdd, wklds, wkldPolicyMap
        // and the resource sums it prepares.
        super(rdd, wklds);

        // A non-null test hook skips the repository call entirely.
        allRDDs = testHookRDDs;

        if(allRDDs == null) {
            try {
                // Must be loaded before doValidation below, since
                // errorWorkloadDeployedWithAnotherRDD and errorExclusiveSRD read allRDDs.
                allRDDs = ConfigMediator.listRDDs();
            } catch(ConfigException ce) {
                // The repository failure is kept as the cause and the caller sees only the generic
                // validation message.
                throw new ValidationException(
                    Utils.getMessageText(MessageKey.VALIDATE_ERROR, null),
                    ce);
            }

            // Only checked when assertions are enabled at run time.
            assert(allRDDs != null);
        }

        // Passes the runtime class so a subclass's checks are the ones validated.
        doValidation(getClass());
    }

    /**
     * Pass null to go back to reading domains from the repository.
     */
    static void setTestRDDs(ResourceDomainDescriptor [] rdds) {
        testHookRDDs = rdds;
    }

    /**
     * Returns a list of messages, never null; an empty list means every container family that has
     * a default native ID for its type also contains a default container.
     */
    static ArrayList dfltCheck(ResourceDomainDescriptor rdd) {

        ArrayList vs = new ArrayList();

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();
        // A domain without containers yields exactly one message and no family checks.
        if(cds == null || cds.length <= 0) {
            vs.add(Utils.getMessageText(
                       MessageKey.VALIDATE_NO_CD_FOR_RD,
                       new Object[] {rdd.getName()}));

            return vs;
        }

        // Containers are grouped into sibling families; each family is judged by the type of its
        // first member.
        ContainerDescriptor [][] familyCds = CdUtils.findSiblingCds(cds);
        for(int f = 0; f < familyCds.length; f++) {
            ContainerDescriptor [] family = familyCds[f];
            String ctype = family[0].getType();
            String dfltID = ContainerTypes.getDefaultNativeID(ctype);
            // Types without a default native ID need no default container and are never reported.
            if(null != dfltID) {
                if(CdUtils.findDefault(family) == null) {
                    vs.add(Utils.getMessageText
                    (MessageKey.VALIDATE_NO_DF_FOR_RD,
                     new Object[] {
                         family[0].getHostName(), rdd.getName(),
                         ctype, ctype, dfltID}));
                }
            }
        }

        return vs;
    }

    void errorNoDefaultContainer() {
        // Reuses the static check so other callers can run it without a ValidateDeploy instance.
        rcdValErrors(dfltCheck(rdd));
    }

    /**
     * A container whose workload ID has no entry in wkldPolicyMap is reported as lacking a
     * workload.
     */
    void errorContainerWithoutWorkload() {

        ContainerDescriptor cds [] = rdd.getContainerDescriptors();
        if (cds == null) {
            return;
        }
        for (int i = 0; i < cds.length; i++) {
            // The ID is boxed as a Long so the lookup matches map keys of that type; a different
            // box type would never be equal.
            PolicyDescriptor [] pds = (PolicyDescriptor[])
                wkldPolicyMap.get(new Long(cds[i].getWkldID()));
            if (pds == null) {
                errors.add (
                    Utils.getMessageText
                    (MessageKey.VALIDATE_NO_WD_FOR_CD,
                     new Object[] {cds[i].getName()}));
            }
        }
    }

    /**
     * Adds one warning per container without ticap support while the domain mode is not none, then
     * changes the domain's mode to none, so the result depends on the descriptor's state before
     * this runs.
     */
    void disableWarningInappropriateTicapModeIgnored() {

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();
        if (cds == null) {
            return;
        }

        boolean isTicapSupportedOnAllContainers = true;

        for (int i = 0; i < cds.length; i++) {

            if (!cds[i].isTicapSupported())
            {
                isTicapSupportedOnAllContainers = false;
                if (!rdd.getTicapMode().equals("none")) {
                    warnings.add(
                        Utils.getMessageText(
                            MessageKey.VALIDATE_TICAP_MODE_WRN,
                            new Object[] {
                                rdd.getName(),
                                cds[i].getType(),
                                cds[i].getHostName()
                            }
                        )
                    );
                }
            }
        }

        // The mode is reset after the loop so every unsupported container is warned about first.
        if (!isTicapSupportedOnAllContainers && !rdd.getTicapMode().equals("none")) {
            rdd.setTicapMode("none");
        }
    }

    /**
     * Managed domains pass; an unmanaged domain fails if it holds an hpvm container.
     */
    void errorAdvisoryMode() {

        if (rdd.isManaged()) {
            return;
        }

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();
        if (cds == null) {
            return;
        }
        for (int i = 0; i < cds.length; i++) {
            if("hpvm".equals(cds[i].getType())) {
                errors.add
                    (Utils.getMessageText
                     (MessageKey.VALIDATE_ADV_MODE_ERR,
                      new Object[] {cds[i].getType(),
                                    cds[i].getHostName(),
                                    rdd.getName(),
                                    cds[i].getType()}));

                // Stops at the first hpvm container, so at most one error is added.
                break;
            }
        }
    }

    /**
     * A workload with a null or empty policy array is an error, one per workload.
     */
    void errorWorkloadWithoutPolicy() {

        for (int i = 0; i < wklds.length; i++) {
            PolicyDescriptor [] pds = wklds[i].getPolicyDescriptors();
            if (pds == null || pds.length <= 0) {
                errors.add (
                    Utils.getMessageText
                    (MessageKey.VALIDATE_NO_PD_FOR_WD,
                     new Object [] {wklds[i].getName()}));
            }
        }
    }

    /**
     * For each workload, every other deployed domain that already holds it adds one error, so a
     * workload can produce several.
     */
    void errorWorkloadDeployedWithAnotherRDD() {

        ResourceDomainDescriptor [] rdds = allRDDs;

        for (int i = 0; i < wklds.length; i++) {
            for (int j = 0; j < rdds.length; j++) {
                // Another domain must differ by both name and ID, so a domain sharing either with
                // this one is never counted.
                if (!rdds[j].getName().equals(rdd.getName()) &&
                    rdds[j].getID() != rdd.getID() &&
                    rdds[j].isDeployed() &&
                    rdds[j].hasWorkload(wklds[i])) {

                    errors.add
                        (Utils.getMessageText
                         (MessageKey.VALIDATE_WD_ALREADY_DEPLOYED,
                          new Object[] {wklds[i].getName(),
                                        rdds[j].getName()}));
                }
            }
        }
    }

    /**
     * Fails when the sum of policy minimums exceeds the domain size within granularity; the
     * message shows only the CPU figures.
     */
    void errorPolicyMinsLESRDSize() {

        if(policyMinSum.hasResourceGreaterThan(rdd.getSize(),granularity)) {
            errors.add
                (Utils.getMessageText
                 (MessageKey.VALIDATE_PD_MIN_ERR,
                  new Object [] {Utils.customFormat("##.##", policyMinSum.get("CPU")),
                                 Utils.customFormat("##.##", rdd.getSize().get("CPU")),
                                 rdd.getName()}));
        }
    }

    /**
     * Fails when the domain size exceeds the sum of policy maximums, so the domain could never be
     * fully used.
     */
    void errorSRDSizeLEPolicyMaxs() {

        if(rdd.getSize().hasResourceGreaterThan(policyMaxSum,granularity)) {
            errors.add
                (Utils.getMessageText
                 (MessageKey.VALIDATE_PD_MAX_ERR,
                  new Object [] {Utils.customFormat("##.##", policyMaxSum.get("CPU")),
                      Utils.customFormat("##.##",rdd.getSize().get("CPU")),
                                 rdd.getName()}));
        }
    }

    void errorOwnBorrowCoexistence() {

        MultiMap mm = buildPolicyTypeMap();
        List obl = mm.get("OwnBorrow");

        if (obl != null && obl.size() > 0) {
            mm.remove("OwnBorrow");
            mm.remove("Fixed");
        }
    }

    /**
     * Each container needs at least the larger of its own minimum and every owned amount of its
     * workload's policies, and these needs summed may not exceed the domain size. With CPU only:
     * container A has min 1 and policies owning 2 and 0.5, so it needs 2; container B has min 1.5
     * and no policies, so it needs 1.5; the sum is 3.5, and a domain of 3 fails.
     */
    void errorSumRequiredMinLESRDSize() {

        BasicResource containerRequiredMinSum = new BasicResource();

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();
        if (cds == null) {
            return;
        }

        for (int i = 0; i < cds.length; i++) {
            BasicResource containerRequiredMin = cds[i].getMinimum();
            PolicyDescriptor [] pds = (PolicyDescriptor[])
                wkldPolicyMap.get(new Long(cds[i].getWkldID()));
            // A container with no policies contributes only its own minimum.
            int len = pds == null ? 0 : pds.length;
            for (int p = 0; p < len; p++) {
                containerRequiredMin = containerRequiredMin.max(pds[p].getOwned());
            }
            containerRequiredMinSum = containerRequiredMinSum.sum(containerRequiredMin);
        }

        BasicResource rddSize = rdd.getSize();

        if(containerRequiredMinSum.hasResourceGreaterThan(rddSize, granularity)) {
            errors.add(Utils.getMessageText
                (MessageKey.VALIDATE_POL_OWN_MIN_CONT_MIN,
                 new Object [] {Utils.customFormat("##.##", containerRequiredMinSum.get("CPU")),
                                Utils.customFormat("##.##", rddSize.get("CPU")),
                                rdd.getName()}));
        }
    }

    // Containers with a fixed policy contribute their largest fixed amount,
    // all others their maximum; the domain must not exceed that sum.
     static List valFixedPolContainerMax(ResourceDomainDescriptor rdd,
                                         Map wkldPolicyMap,
                                         BasicResource granularity) {
        ArrayList ret = new ArrayList();

        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        if(cds == null) {
            return ret;
        }

        int foundFixedPolicy = 0;
        BasicResource containerMaxSum = new BasicResource();
        BasicResource zeroResource = new BasicResource(0.0);

        for(int i = 0; i < cds.length; i++) {
            BasicResource containerMax = cds[i].getMaximum();
            PolicyDescriptor[] pds = (PolicyDescriptor[])
                wkldPolicyMap.get(new Long(cds[i].getWkldID()));
            int len = pds == null ? 0 : pds.length;
            // Starts at zero so a container whose policies have no fixed amount falls through to
            // the else branch and adds its maximum.
            BasicResource containerFixedMax = new BasicResource(0.0);
            for(int j = 0; j < len; j++) {
                containerFixedMax =
                    containerFixedMax.max(pds[j].getFixed());
            }
            if(containerFixedMax.hasResourceGreaterThan(zeroResource)) {
                // Counts containers, not policies, that carry a fixed amount.
                foundFixedPolicy++;
                containerMaxSum =
                    containerMaxSum.sum(containerFixedMax);
            }
            else {
                containerMaxSum =
                    containerMaxSum.sum(containerMax);
            }
        }

        BasicResource rddSize = rdd.getSize();

        // Without any fixed container the check is skipped. With CPU only: maxima 4 and 2, and the
        // first container fixed at 1, give a sum of 1 + 2 = 3, so a domain of size 4 fails.
        if((foundFixedPolicy > 0) && rddSize.hasResourceGreaterThan(containerMaxSum, granularity)) {
            ret.add(Utils.getMessageText
                    (MessageKey.VALIDATE_POL_FIXED_CONT_MAX,
                    new Object [] {Utils.customFormat("##.##", containerMaxSum.get("CPU")),
                                Utils.customFormat("##.##", rddSize.get("CPU")),
                                rdd.getName()}));
        }

        return ret;
    }

    void errorSumFixedContainerMaxGESRDSize() {
        rcdValErrors(valFixedPolContainerMax(rdd, wkldPolicyMap, granularity));
    }

    /**
     * Any other domain in the same family as this domain's first container is reported as one that
     * would have to be merged with this one.
     */
    void errorExclusiveSRD() {

        // A negative ID marks a domain that has not been saved, and it is skipped.
        if (rdd.getID() < 0) { // unsaved
            return;
        }

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();
        if (cds == null || cds.length == 0) {
            return;
        }
        ResourceDomainDescriptor [] famRDDs = ConfigMediator.findFamilyRDD(allRDDs, cds[0]);
        // The domain itself is among the family results and is passed over by ID.
        for (int i = 0; i < famRDDs.length; i++) {
            if (famRDDs[i].getID() == rdd.getID()) {
                continue;
            }
            errors.add
                (Utils.getMessageText
                 (MessageKey.VALIDATE_SRD_MERGE,
                  new Object [] {famRDDs[i].getName(),
                                 rdd.getName(),
                                 "pset", "fss", "vpar", "npar"}));
        }
    }

    /**
     * Compares each workload pair once, taking k greater than i, and only when both resolve to the
     * same host. A shared application path is an error when neither application has alternate
     * names; otherwise only a shared alternate name is an error. For example, alternate names {a,
     * b} and {b, c} report b, while {a} and no names report nothing.
     */
    void errorApplAmbiguity() {

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();

        for (int i = 0; i < wklds.length; i++) {
            Workload wkld = wklds[i];
            String ihost = CdUtils.findHostnameforWkld(wkld, cds);
            Application [] ia = wkld.getApplications();

            for (int j = 0; j < ia.length; j++) {
                Application iapp = ia[j];
                String ipath = iapp.getPath();
                for (int k = i + 1; k < wklds.length; k++) {
                    Workload wkld1 = wklds[k];
                    String khost = CdUtils.findHostnameforWkld(wkld1, cds);
                    if (!ihost.equals(khost)) {
                        // If these workloads are on different hosts,
                        // then duplication is OK.
                        continue;
                    }
                    Application [] ka = wkld1.getApplications();
                    for (int m = 0; m < ka.length; m++) {
                        Application kapp = ka[m];
                        if (ipath.equals(kapp.getPath())) {

                            String [] ialtn = iapp.getAltNames();
                            String [] kaltn = kapp.getAltNames();

                            if (ialtn.length == 0 && kaltn.length == 0) {
                                errors.add( // duplicate workloads without altnames
                                    Utils.getMessageText
                                    (MessageKey.VALIDATE_DUPLICATE_APPL,
                                     new Object[] {ipath,
                                                   wklds[i].getName(),
                                                   wklds[k].getName()}));
                            }
                            else { // check altnames for duplicates
                                // retainAll leaves the intersection; HashSet gives no fixed order
                                // for the joined names.
                                Set iaset = new HashSet(Arrays.asList(ialtn));
                                iaset.retainAll(new HashSet(Arrays.asList(kaltn)));
                                int nameclas = iaset.size();
                                if (nameclas > 0) {
                                    String nameclass = joinStrings(iaset, ", ").toString();
                                    errors.add( // duplicate common-name equivalency class
                                        Utils.getMessageText
                                        (MessageKey.VALIDATE_DUPLICATE_ALTNAME,
                                         new Object[] {ipath,
                                                       wklds[i].getName(),
                                                       wklds[k].getName(),
                                                       nameclass}));
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Maps each user to the workloads listing it and reports any user with more than one workload.
     * When the domain needs ancestors, the key also carries the workload's host, so the same user
     * on different hosts is allowed.
     */
    void errorUserAmbiguity() {

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();

        MultiMap mm = new MultiMap();

        for (int i = 0; i < wklds.length; i++) {
            Workload wkld = wklds[i];
            String wname = wkld.getName();
            String [] users = wkld.getUsers();
            String ihost = "";
            if(rdd.needsAncestors()) {
                ihost = CdUtils.findHostnameforWkld(wkld, cds);
                // An empty host leaves the bare user name as the key; otherwise a user alice on
                // hostA is keyed as alice-hostA.
                if(ihost.length() > 0)
                    ihost = ("-")+ihost;
            }

            for (int j = 0; j < users.length; j++) {
                mm.put(users[j]+ihost, wname);
            }
        }

        Set ks = mm.keySet();

        for(Iterator it = ks.iterator(); it.hasNext();) {
            String kname = (String) it.next();
            if(mm.valueSize(kname) > 1) {
                List ewn = mm.get(kname);
                String eww = joinStrings(ewn, ", ").toString();
                errors.add(Utils.getMessageText
                           (MessageKey.VALIDATE_DUPLICATE_USER,
                            new Object [] {kname, eww}));
            }
        }
    }

    void errorPolicyMinLEContainerMax() {
        // test is true when the policy minimum exceeds the container maximum within granularity;
        // getCPUArgs supplies the policy figure, then the container figure.
        ValidateExpression ve = new ValidateExpression() {
            public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
                BasicResource pdMin = pd.getMin();
                return pdMin.hasResourceGreaterThan(cd.getMaximum(), granularity);
            }
            public Object [] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
                Object [] ret = new Object [] {
                    Utils.customFormat("##.##", pd.getMin().get("CPU")),
                    Utils.customFormat("##.##", cd.getMaximum().get("CPU"))
                };
                return ret;
            }
        };
        validateEachContainer(ve, errors, MessageKey.VALIDATE_PD_CD_MIN_ERR);
    }

    void errorPolicyMaxGEContainerMin() {
        // test is true when the container minimum exceeds the policy maximum.
        ValidateExpression ve = new ValidateExpression() {
            public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
                BasicResource contMin = cd.getMinimum();
                return contMin.hasResourceGreaterThan(pd.getMax(), granularity);
            }
            public Object [] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
                Object [] ret = new Object [] {
                    Utils.customFormat("##.##", pd.getMax().get("CPU")),
                    Utils.customFormat("##.##", cd.getMinimum().get("CPU"))
                };
                return ret;
            }
        };
        validateEachContainer(ve, errors, MessageKey.VALIDATE_PD_CD_MAX_ERR);
    }

    void errorOwnedLEContainerMax() {
        ValidateExpression ve = new ValidateExpression() {
            public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
                // Only OwnBorrow policies are checked; any other type never matches.
                if(pd.getType().equals("OwnBorrow")) {
                    BasicResource pdOwn = pd.getOwned();
                    return pdOwn.hasResourceGreaterThan(cd.getMaximum(), granularity);
                }
                else {
                    return false;
                }
            }
            public Object [] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
                Object [] ret = new Object [] {
                    Utils.customFormat("##.##", pd.getOwned().get("CPU")),
                    Utils.customFormat("##.##", cd.getMaximum().get("CPU"))
                };
                return ret;
            }
        };
        validateEachContainer(ve, errors, MessageKey.VALIDATE_OB_OWN);
    }

    /**
     * Returns true only when at least one message was added, which lets callers stop a chain of
     * checks at the first failure.
     */
    boolean rcdValErrors(List errs) {

        if(errs != null && errs.size() > 0) {
            errors.addAll(errs);
            return true;
        }
        return false;
    }

    /**
     * All four conditions must hold; a domain with no containers never gets ancestor checks.
     */
    static boolean ancestorChecksRequired(ResourceDomainDescriptor rdd) {

        ContainerDescriptor [] cds = rdd.getContainerDescriptors();

        return
            rdd.needsAncestors() &&
            rdd.hasAncestors() &&
            cds != null &&
            cds.length != 0;
    }

    /**
     * Depends only on the UI nested-partitions setting, not on any domain.
     */
    static List ancestorCheck03() {

        ArrayList vs = new ArrayList();

        if(!UiUtils.isNestedPartitionsEnabled()) {
            vs.add(Utils.getMessageText
                   (MessageKey.VALIDATE_HIER_DISABLED, new Object [] {}));
            return vs;
        }
        return vs;
    }

    static List ancestorCheck01(ResourceDomainDescriptor rdd) {

        ArrayList vs = new ArrayList();

        if(!rdd.hasAncestors()) {
            vs.add(Utils.getMessageText
                   (MessageKey.VALIDATE_HIER_NO_ANCESTORS, new Object [] {}));
            return vs;
        }

        return vs;
    }

    static List ancestorCheck02(ResourceDomainDescriptor rdd) {
        ArrayList vs = new ArrayList();

        // More than one orphan means the containers lack a single common ancestor; zero or one
        // orphan passes.
        int o = CdUtils.findOrphans(rdd.getContainerDescriptors(),
                                    rdd.getAncestorDescriptors()).length;
        if(o > 1) {
            vs.add(Utils.getMessageText
                   (MessageKey.VALIDATE_HIER_NO_COMMON_ANCESTOR, new Object [] {}));
            return vs;
        }

        return vs;
    }

    /**
     * Checks run in a fixed order and stop at the first one that reports anything, so at most one
     * of these messages is added per run.
     */
    void errorNoCommonAncestor() {
        if(ancestorChecksRequired(rdd)) {
            if(rcdValErrors(ancestorCheck03())) return;
            if(rcdValErrors(ancestorCheck01(rdd))) return;
            rcdValErrors(ancestorCheck02(rdd));
        }
    }

    void errorNoHierarchies() {
        // Runs the nested-partitions setting check alone for any domain that needs ancestors, even
        // without ancestors or containers.
        if(rdd.needsAncestors()) {
            rcdValErrors(ancestorCheck03());
        }
    }

    void warnContainerMaxGEPolicyMax() {
        ValidateExpression ve = new ValidateExpression() {
            public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
                // Policies with ID 5 or 13 are exempt while their max is still
                // PolicyDescriptor.DEFAULT_MAX; otherwise a policy maximum above the container
                // maximum is a warning.
                if((pd.getID() == 5L) ||
                   (pd.getID() == 13L)) {
                    if(pd.getMax().equals(PolicyDescriptor.DEFAULT_MAX)) {
                        return false;
                    }
                }
                return pd.getMax().hasResourceGreaterThan(cd.getMaximum(), granularity);
            }
            public Object [] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
                Object [] ret = new Object [] {
                    Utils.customFormat("##.##", pd.getMax().get("CPU")),
                    Utils.customFormat("##.##",cd.getMaximum().get("CPU"))
                };
                return ret;
            }
        };
        validateEachContainer(ve, warnings, MessageKey.VALIDATE_PD_CD_MAX_WRN);
    }

    void warnContainerMinLEPolicyMin() {
        ValidateExpression ve = new ValidateExpression() {
            public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
                // Only ID 5 is exempt here, and only while its min equals
                // PolicyDescriptor.DEFAULT_MIN.
                if((pd.getID() == 5L)) {
                    if(pd.getMin().equals(PolicyDescriptor.DEFAULT_MIN)) {
                        return false;
                    }
                }
                return cd.getMinimum().hasResourceGreaterThan(pd.getMin(), granularity);
            }
            public Object [] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
                Object [] ret = new Object [] {
                    Utils.customFormat("##.##",pd.getMin().get("CPU")),
                    Utils.customFormat("##.##",cd.getMinimum().get("CPU"))
                };
                return ret;
            }
        };
        validateEachContainer(ve, warnings, MessageKey.VALIDATE_PD_CD_MIN_WRN);
    }

    void warnPolicyMinsLTSRDSize() {
        // Warns whenever the domain size is not greater than the policy-minimum sum, including
        // when they are equal, and so fires alongside errorPolicyMinsLESRDSize when the sum is
        // larger. With CPU only: minimum sum 4 and domain size 4 give a warning.
        if(!rdd.getSize().hasResourceGreaterThan(policyMinSum, granularity)) {
            warnings.add
                (Utils.getMessageText
                 (MessageKey.VALIDATE_PD_MIN_WRN,
                  new Object [] {Utils.customFormat("##.##", policyMinSum.get("CPU")),
                      Utils.customFormat("##.##", rdd.getSize().get("CPU")),
                                 rdd.getName()}));
        }
    }
}
