/*
 * Holds one row of the historical "All Workloads" table, fixed at construction, and gives it value
 * equality so rows can be compared or kept in hash-based collections. Its same() helper is also
 * used by HistPolicyRowData and HistWkldPerPolicyRowData to compare nullable fields in their
 * isContiguous checks.
 */
package com.hp.gwlm.ui.reports;

/**
 * Row data for the "All Workloads" table of the historical reports: one
 * workload with one of its policies, on a host and compartment type, in a
 * shared resource domain.  Two rows are equal when all their fields are.
 */
public class HistAllWkldRowData {

    private String wkldName;
    private long wkldId;
    private String policyName;
    private long policyId;
    private String policyType;
    private String hostname;
    private String type;
    private String srdName;

    public HistAllWkldRowData(String wkldName, long wkldId, String policyName,
                              long policyId, String policyType, String hostname,
                              String type, String srdName) {
        this.wkldName = wkldName;
        this.wkldId = wkldId;
        this.policyName = policyName;
        this.policyId = policyId;
        this.policyType = policyType;
        this.hostname = hostname;
        this.type = type;
        this.srdName = srdName;
    }

    public String getWkldName() {
        return wkldName;
    }

    public long getWkldId() {
        return wkldId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public long getPolicyId() {
        return policyId;
    }

    public String getPolicyType() {
        return policyType;
    }

    public String getHostname() {
        return hostname;
    }

    public String getType() {
        return type;
    }

    public String getSRDName() {
        return srdName;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistAllWkldRowData)) {
            return false;
        }
        HistAllWkldRowData r = (HistAllWkldRowData) o;
        // The long IDs are compared first, so unequal IDs settle the result before any string
        // compare.
        return wkldId == r.wkldId && policyId == r.policyId
            && same(wkldName, r.wkldName) && same(policyName, r.policyName)
            && same(policyType, r.policyType) && same(hostname, r.hostname)
            && same(type, r.type) && same(srdName, r.srdName);
    }

    /**
     * Only some of the compared fields are hashed. Leaving out policyType and type still gives
     * equal rows equal hashes, because equal rows agree on every hashed field.
     */
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits by XORing its high half into its low half. For example,
        // 4294967297 (2^32+1) gives 1 ^ 1 = 0.
        int h = (int) (wkldId ^ (wkldId >>> 32));
        h = 31 * h + (int) (policyId ^ (policyId >>> 32));
        h = 31 * h + (wkldName == null ? 0 : wkldName.hashCode());
        h = 31 * h + (policyName == null ? 0 : policyName.hashCode());
        h = 31 * h + (hostname == null ? 0 : hostname.hashCode());
        h = 31 * h + (srdName == null ? 0 : srdName.hashCode());
        return h;
    }

    /**
     * Two nulls match, a null never matches a non-null, and otherwise a.equals(b) decides.
     */
    static boolean same(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
