package com.hp.gwlm.common;

import java.io.Serializable;

public class LicenseResult implements Serializable {

    public static final int LTU_VALID_EXPIRING =  2;// Valid and expiring soon - grn check box

    public static final int LTU_VALID_TRIAL =     1;// Valid and trial - grn check box.

    public static final int LTU_VALID =           0;// Valid - grn check box.

    public static final int LTU_INVALID =        -1;// Invalid - red X

    public static final int LTU_INVALID_EXPIRED= -2;// Invalid and expired - red X 

    private int status;

    private String msg;
	
	private static final long serialVersionUID = -2978834081266091997L;
	
	public LicenseResult(String msg, int status) {
		this.msg = msg;
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}
	
	/**
	 * Expiring is checked first because expiring statuses also pass isValid. Checking isValid
	 * first would never yield WARNING.
	 */
	public LicenseSeverity getSeverity() {
		if (isExpiring()) {
			return LicenseSeverity.WARNING;
		}
		else if (isValid()) {
			return LicenseSeverity.NORMAL;
		}
		return LicenseSeverity.ERROR;
	}
	
	public boolean isValid() {
		// Only the three listed non-negative codes are valid. Any other status, including unlisted
		// ones, counts as invalid and maps to ERROR.
		return (status == LTU_VALID_EXPIRING || status == LTU_VALID_TRIAL || status == LTU_VALID);
	}

	
	protected boolean isExpiring() {
		return (status == LTU_VALID_EXPIRING);
	}
}
