/*
 * Holds permission name strings as constants, grouped in a nested class so callers write
 * Manifest.permission.NAME.
 */
package com.evrito.bbv;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.evrito.bbv.permission.C2D_MESSAGE";
        public static final String WRITE = "com.evrito.bbv.provider.PERMISSION.WRITE";
    }
}
