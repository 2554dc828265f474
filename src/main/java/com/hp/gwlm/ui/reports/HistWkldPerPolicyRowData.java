package com.hp.gwlm.ui.reports;

import java.util.Date;

/**
 * Row data for the table of the workloads that had a given policy over
 * time: a workload, its host, compartment type and shared resource domain,
 * and the period (end date null while the period lasts).
 */
public class HistWkldPerPolicyRowData {

    private String wkldName;
    private long wkldId;
    private String hostname;
    private String type;
    private String srdName;
    private Date startDate;
    private Date endDate;

    public HistWkldPerPolicyRowData(String wkldName, long wkldId, String hostname,
                                    String type, String srdName,
                                    Date startDate, Date endDate) {
        this.wkldName = wkldName;
        this.wkldId = wkldId;
        this.hostname = hostname;
        this.type = type;
        this.srdName = srdName;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getWkldName() {
        return wkldName;
    }

    public long getWkldId() {
        return wkldId;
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

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Tells whether <code>next</code> continues this row: same workload,
     * host, compartment type and shared resource domain, starting when this
     * row ends.
     */
    public boolean isContiguous(HistWkldPerPolicyRowData next) {
        // An open period (null end) never continues into another row. The workload ID and the
        // names must all match, and the start must equal this row's end to the millisecond.
        return next != null && endDate != null
            && endDate.equals(next.startDate)
            && wkldId == next.wkldId
            && HistAllWkldRowData.same(wkldName, next.wkldName)
            && HistAllWkldRowData.same(hostname, next.hostname)
            && HistAllWkldRowData.same(type, next.type)
            && HistAllWkldRowData.same(srdName, next.srdName);
    }
}
