// Plain stand-in for the ironSource SDK: not the real SDK.
package com.ironsource.mediationsdk.model;

/** The placement that a reward or click belongs to. */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
