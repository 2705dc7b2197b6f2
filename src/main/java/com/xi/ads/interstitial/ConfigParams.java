package com.xi.ads.interstitial;

/**
 * A class for storing configuration parameters.
 */
public class ConfigParams {
    
    private int mPeriod;
    private int mDelay;
    
    /**
     * Class constructor. Use the Builder class to create ConfigParams objects,
     * for a more readable code.
     */
    public ConfigParams(Builder params) {
        mPeriod = params.mPeriod;
        mDelay = params.mDelay;
    }
  
    /**
     * Gets the period.
     * 
     * @return The period value
     */
    public int getPeriod() {
        return mPeriod;
    }
    
    /**
     * Gets the delay.
     * 
     * @return The delay value
     */
    public int getDelay() {
        return mDelay;
    }
    
    /**
     * Class Builder for ConfigParams. Use this class to create ConfigParams objects.
     */
    public static class Builder {
        /**
         * Both fields default to 0 when unset. ParamParser uses 1 instead for keys missing from
         * the JSON.
         */
        private int mPeriod = 0;
        private int mDelay = 0;
        
        /**
         * Constructor.
         * 
         * All params fields are initialized to default values.
         */
        public Builder() {
    
        }
        
        /**
         * Creates a ConfigParams object with the current set params.
         */
        public ConfigParams build() {
        	// build copies the current values, so later setter calls do not change objects already
        	// built.
        	return new ConfigParams(this);
        }

        /**
         * Sets the period.
         */
        public Builder setPeriod(int period) {
        	mPeriod = period;
            return this;
        }
        
        /**
         * Sets the delay.
         */
        public Builder setDelay(int delay) {
        	mDelay = delay;
            return this;
        }
    }
}
