package com.xi.adhandler.obj;

/**
 * The user's gender as the ad requests send it; unknown sends an empty value.
 */
public enum Gender {
    UNKNOWN("");

    private final String mGenderString;

    Gender(String genderString) {
        mGenderString = genderString;
    }

    public String getGenderString() {
        return mGenderString;
    }
}
