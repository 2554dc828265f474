package com.hp.gwlm.ui.reports;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the workloads that had one policy over time, over a
 * Vector of HistWkldPerPolicyRowData (null gives an empty table).
 * Columns: workload, host, compartment type, shared resource domain,
 * start and end of the period.
 */
public class HistWkldPerPolicyTableModel extends AbstractTableModel {

    private String colNames[] = { "Workload", "Hostname",
        "<html>Compartment<br>Type</html>", "<html>Shared Resource<br>Domain</html>",
        "Start", "End" };

    private HistWkldPerPolicyRowData tableData[];

    public HistWkldPerPolicyTableModel(Vector ds) {
        // A null Vector gives an empty table; the array keeps the rows as they were at
        // construction.
        int n = (ds == null) ? 0 : ds.size();
        tableData = new HistWkldPerPolicyRowData[n];
        for (int i = 0; i < n; i++) {
            tableData[i] = (HistWkldPerPolicyRowData) ds.elementAt(i);
        }
    }

    public int getColumnCount() {
        return colNames.length;
    }

    public int getRowCount() {
        return tableData.length;
    }

    public String getColumnName(int col) {
        return colNames[col];
    }

    public Object getValueAt(int row, int col) {
        // Rows or columns out of range give an empty string instead of throwing.
        if (row < 0 || row >= tableData.length || col < 0 || col >= colNames.length) {
            return "";
        }
        HistWkldPerPolicyRowData rd = tableData[row];
        switch (col) {
            case 0:
                return rd.getWkldName();
            case 1:
                return rd.getHostname();
            case 2:
                return rd.getType();
            case 3:
                return rd.getSRDName();
            case 4:
                // Same formatting as the policy table, so a null end also shows "Current".
                return HistPolicyTableModel.formatDate(rd.getStartDate());
            case 5:
                return HistPolicyTableModel.formatDate(rd.getEndDate());
            default:
                return "";
        }
    }
}
