/*
 * Immutable holder of two integers, period and delay, built through the nested Builder. Both are 0
 * unless set; ParamParser fills them from a JSON response.
 */
package com.xi.ad.interstitial;

public class ConfigParams{
	private int mPeriod = 0;
	private int mDelay = 0;

	public ConfigParams(final Builder builder) {
		this.mPeriod = builder.mPeriod;
		this.mDelay = builder.mDelay;
	}

	public int getPeriod() {
		return mPeriod;
	}

	public int getDelay() {
		return mDelay;
	}


	/**
	 * Used to provide optional parameters.
	 */
	public static class Builder {
		private int mPeriod = 0;
		private int mDelay = 0;

		public ConfigParams build() {
			return new ConfigParams(this);
		}

		public Builder setPeriod(int period) {
			mPeriod = period;
			return this;
		}

		public Builder setDelay(int delay) {
			mDelay = delay;
			return this;
			}

	}
}
