/*
 * Holds the config refresh rate in seconds, zero until set.
 */
package com.xi.ads.banner;

public class AdParams {
    private int refreshRate = 0;

    public void setRefreshRate(int rate){
        refreshRate = rate;
    }

    public int getRefreshRate(){
        return refreshRate;
    }
}
