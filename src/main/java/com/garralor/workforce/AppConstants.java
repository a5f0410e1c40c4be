/*
 * Holds the keys shared by the portal chooser and the web view screen: the preferences file and
 * its key names, the Intent extra carrying the chosen portal, its two type values, and a main and
 * a fallback URL per portal.
 */
package com.garralor.workforce;

/**
 * Constants for portal URLs and shared preferences.
 */
public final class AppConstants {

    private AppConstants() { /* no instances */ }

    // Portal URLs
    public static final String URL_EMPLOYEE_FALLBACK =
            "https://fallback.example/payroll/employee.html";

    public static final String URL_FIELD_OFFICER_FALLBACK =
            "https://fallback.example/payroll/field_officer.html";
    public static final String URL_EMPLOYEE_PORTAL =
            "https://portal.example/payroll/employee.html";

    public static final String URL_FIELD_OFFICER_PORTAL =
            "https://portal.example/payroll/field_officer.html";

    // SharedPreferences
    public static final String PREF_NAME = "GarraLorWorkforcePrefs";
    /**
     * A missing value means no remembered portal, so the chooser is shown; writing null here
     * removes it.
     */
    public static final String PREF_DEFAULT_PORTAL = "pref_default_portal";
    public static final String PREF_REMEMBER_CHOICE = "pref_remember_choice";

    // Portal type keys passed via Intent
    public static final String EXTRA_PORTAL_TYPE = "extra_portal_type";
    /**
     * These values are both saved under PREF_DEFAULT_PORTAL and sent under EXTRA_PORTAL_TYPE.
     */
    public static final String PORTAL_TYPE_EMPLOYEE = "employee";
    public static final String PORTAL_TYPE_FIELD_OFFICER = "field_officer";
}
