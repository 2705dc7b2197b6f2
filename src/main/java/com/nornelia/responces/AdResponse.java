/*
 * Holds an ad reply: the markup, analytics data, error code and description, and a list of wrapper
 * maps. Only getters are declared, so the private fields are filled from outside the class.
 */
package com.nornelia.responces;

import java.util.List;
import java.util.Map;

public class AdResponse {
    private String adm;
    private AnalyticsInfo analytics;
    private int error_code;
    private String error_desc;
    private List<Map> wrappers;

    public String getAdm() {
        return adm;
    }

    public AnalyticsInfo getAnalytics() {
        return analytics;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorDesc() {
        return error_desc;
    }

    public List<Map> getWrappers() {
        return wrappers;
    }

    @Override
    public String toString() {
        // Ends with the wrapper count, or with "null object" when the list is null.
        return adm + "\n" + error_code + ": " + error_desc +
                '\n' + wrappers + " - " +
                (wrappers != null ? wrappers.size() : "null object");
    }
}
