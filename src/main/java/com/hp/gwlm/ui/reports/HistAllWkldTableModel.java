package com.hp.gwlm.ui.reports;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the "All Workloads" table of the historical reports, over
 * a Vector of HistAllWkldRowData.  Columns shown: workload, policy, host,
 * compartment type, shared resource domain.  Behind them, getValueAt also
 * gives (as Strings) the workload ID (column 5), the policy ID (column 6)
 * and the policy type (column 7), which History reads to follow a row.
 */
public class HistAllWkldTableModel extends AbstractTableModel {

    /** Number of the columns shown; the ones after are hidden. */
    private static final int SHOWN_COLUMNS = 5;

    private String colNames[] = { "Workload", "Policy", "Hostname",
        "<html>Compartment<br>Type</html>", "<html>Shared Resource<br>Domain</html>",
        "Workload ID", "Policy ID", "Policy Type" };

    private HistAllWkldRowData tableData[];

    public HistAllWkldTableModel(Vector ds) {
        // A null Vector gives an empty table. The rows are copied into an array, so later changes
        // to the Vector do not alter the table.
        int n = (ds == null) ? 0 : ds.size();
        tableData = new HistAllWkldRowData[n];
        for (int i = 0; i < n; i++) {
            tableData[i] = (HistAllWkldRowData) ds.elementAt(i);
        }
    }

    public int getColumnCount() {
        // Columns 5 to 7 stay hidden because only the first five are reported, but getValueAt
        // still serves them.
        return SHOWN_COLUMNS;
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
        HistAllWkldRowData rd = tableData[row];
        switch (col) {
            case 0:
                return rd.getWkldName();
            case 1:
                return rd.getPolicyName();
            case 2:
                return rd.getHostname();
            case 3:
                return rd.getType();
            case 4:
                return rd.getSRDName();
            case 5:
                // IDs are returned as Strings, so a reader must parse them back to longs.
                return Long.toString(rd.getWkldId());
            case 6:
                return Long.toString(rd.getPolicyId());
            case 7:
                return rd.getPolicyType();
            default:
                return "";
        }
    }
}
