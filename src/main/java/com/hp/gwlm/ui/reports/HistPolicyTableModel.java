package com.hp.gwlm.ui.reports;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the policies one workload had over time, over a Vector
 * of HistPolicyRowData (null gives an empty table).  Columns: policy,
 * policy type, shared resource domain, start and end of the period.
 */
public class HistPolicyTableModel extends AbstractTableModel {

    private String colNames[] = { "Policy", "<html>Policy<br>Type</html>",
        "<html>Shared Resource<br>Domain</html>", "Start", "End" };

    private HistPolicyRowData tableData[];

    public HistPolicyTableModel(Vector ds) {
        // A null Vector gives an empty table; the array keeps the rows as they were at
        // construction.
        int n = (ds == null) ? 0 : ds.size();
        tableData = new HistPolicyRowData[n];
        for (int i = 0; i < n; i++) {
            tableData[i] = (HistPolicyRowData) ds.elementAt(i);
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
        HistPolicyRowData rd = tableData[row];
        switch (col) {
            case 0:
                return rd.getPolicyName();
            case 1:
                return rd.getPolicyType();
            case 2:
                return rd.getSRDName();
            case 3:
                return formatDate(rd.getStartDate());
            case 4:
                return formatDate(rd.getEndDate());
            default:
                return "";
        }
    }

    /** Date and time of a period bound; a null end is the current period. */
    static String formatDate(Date d) {
        // A null date is an open period, shown as "Current" rather than a time.
        if (d == null) {
            return "Current";
        }
        // Short date and time in the default locale and time zone. A new formatter is made on each
        // call because DateFormat instances are not thread-safe.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(d);
    }
}
