package com.hp.gwlm.ui.reports;

import java.util.Date;

/**
 * Row data for the table of the policies a workload had over time: a
 * policy, the shared resource domain, and the period (end date null while
 * the period lasts).
 */
public class HistPolicyRowData {

    private String policyName;
    private long policyId;
    private String policyType;
    private String srdName;
    private Date startDate;
    private Date endDate;

    public HistPolicyRowData(String policyName, long policyId, String policyType,
                             String srdName, Date startDate, Date endDate) {
        this.policyName = policyName;
        this.policyId = policyId;
        this.policyType = policyType;
        this.srdName = srdName;
        this.startDate = startDate;
        this.endDate = endDate;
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

    public String getSRDName() {
        return srdName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Tells whether <code>next</code> continues this row: same policy and
     * shared resource domain, starting when this row ends.
     */
    public boolean isContiguous(HistPolicyRowData next) {
        // An open period (null end) never continues into another row. Dates must match to the
        // millisecond, e.g. 10:00:00.000 and 10:00:00.001 stay separate rows.
        return next != null && endDate != null
            && endDate.equals(next.startDate)
            && policyId == next.policyId
            && HistAllWkldRowData.same(policyName, next.policyName)
            && HistAllWkldRowData.same(policyType, next.policyType)
            && HistAllWkldRowData.same(srdName, next.srdName);
    }
}
