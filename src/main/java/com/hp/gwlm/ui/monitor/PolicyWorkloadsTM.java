package com.hp.gwlm.ui.monitor;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The Table Model interface describes the data. 
 * It contains the methods to be overridden in order to have
 * a specific presentation for every column
 */

public class PolicyWorkloadsTM extends AbstractTableModel {
	private int entryCount=0;
	// The column names
	private String colNames[] = { "Workload", "Allocation" , "Request", "Measured", 
		"Mode", "Hostname", "<html>Compartment<br>Type</html>", "<html>Shared Resource<br>Domain</html>"};

	//Object PolicyWorkloadsRD is the abstract data type for this table
	private Object tableData[];
	
	public PolicyWorkloadsTM() {
	}
	
	/**
	 * An empty vector leaves tableData null, and getRowCount then reports 0.
	 */
	public PolicyWorkloadsTM(Vector ds) {
		if (ds.size() > 0) {
			tableData = new PolicyWorkloadsRD[ds.size()];
			// Any element that is not a PolicyWorkloadsRD makes arraycopy throw
			// ArrayStoreException.
			java.lang.System.arraycopy(ds.toArray(), 0, tableData, 0, ds.size());
		}
	}
		
	public int getColumnCount() {
		return colNames.length;
	}
	
	// The number of rows
	public int getRowCount() { 
		return (tableData != null) ? tableData.length : 0; 
	}

	// The column header
	public String getColumnName(int col) { return colNames[col]; }

	//A function to return value in particular cell
	public Object getValueAt(int row, int col) {
		
		// An empty table or an out-of-range cell yields "" instead of throwing.
		Object cellObj = "";
		if (tableData  != null  && 
		row >= 0 && row < tableData.length && 
		col >= 0 && col < colNames.length) {

			PolicyWorkloadsRD atomicWkld = ((PolicyWorkloadsRD)tableData[row]);
			
			// Use the column value to look up the PolicyWorkloadsRD's entry for the column
			switch (col) {
				// Case order must match the order of colNames.
				case 0:
					cellObj = atomicWkld.getWkldName();
					break;
				case 1:
					cellObj = atomicWkld.getCurAlloc();
					break;
				case 2:
					cellObj = atomicWkld.getCurRequest();					
					break;
				case 3:
					cellObj = atomicWkld.getCurUtil();
					break;
				case 4:
					cellObj = atomicWkld.getCntrlMode();
					break;
				case 5:
					cellObj = atomicWkld.getHostname();
					break;
				case 6:
					cellObj = atomicWkld.getType();
					break;
				case 7:
					cellObj = atomicWkld.getSRDName();
					break;
				default:
					break;
			}
		}
		return cellObj;
	}

	public String getWkldName(int row) {
		// Column 0 holds the workload name String, or "" for a bad row, so the cast holds.
		return (String) getValueAt(row, 0);
	}
	
	// Load the table with the updated data
	public void loadTable(Vector ds) {
		// Both branches fire a change event, so an emptied table also repaints.
		if (ds.size() > 0) {
			tableData = new PolicyWorkloadsRD[ds.size()];
			java.lang.System.arraycopy(ds.toArray(), 0, tableData, 0, ds.size());
 			fireTableDataChanged();
		} else if (ds.size() == 0) {
			tableData = null;
			fireTableDataChanged();
		}
	}

	// Used to catch first entry, used for column width
	public boolean firstEntry () {
		// True only on the first call after construction or resetEntry.
		return (entryCount++ == 0);
	}

	public void resetEntry() {		
		entryCount = 0;
	}
}
