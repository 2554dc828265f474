package com.hp.gwlm.common;

/**
 * Severity of a license check result (LicenseResult.getSeverity()):
 * NORMAL for a valid license, WARNING for a valid license that expires
 * soon, ERROR for an invalid or expired license.
 */
public enum LicenseSeverity {
    /**
     * Declared in rising order of severity, so the enum's compareTo ranks ERROR above WARNING
     * above NORMAL.
     */
    NORMAL,
    WARNING,
    ERROR
}
