/*
 * Holds the analytics hash and IP strings for reading.
 */
package com.nornelia.responces;

public class AnalyticsInfo {
    private String hash;
    private String ip;

    public String getHash() {
        return hash;
    }

    public String getIp() {
        return ip;
    }
}
