// Plain stand-in for the legacy Smaato SDK's user settings: not the real SDK.
package com.smaato.soma;

public class UserSettings {
    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }

    public void setKeywordList(String keywords) {
    }
}
