/*
 * Holds the refresh interval in seconds taken from the server config; it is 0 until a value is
 * set.
 */
package com.xi.ad.banner;

public class AdParams {
    private int refreshRate; //in seconds
    
    public AdParams() {
        refreshRate = 0;
    }


    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public int getRefreshRate() {
        return refreshRate;
    }
}
