package com.nornelia.adcontainer;

/**
 * An ad markup in the containers cache, or MISSED when there is none.
 */
public final class CacheStatus {
    public static final CacheStatus MISSED = new CacheStatus(-1, null, null);

    final long id;
    final String containerId;
    final String adm;

    CacheStatus(long id, String containerId, String adm) {
        this.id = id;
        this.containerId = containerId;
        this.adm = adm;
    }

    @Override
    public String toString() {
        return this == MISSED ? "MISSED" : "CACHED{id=" + id + ", containerId=" + containerId + "}";
    }
}
