/*
 * Serializable pair of the shared AFDI and UID identifiers.
 */
package com.evrito.deviceid.dataproviding;

import java.io.Serializable;

public class SharedData implements Serializable {
    public String AFDI_shared;
    public String UID_shared;
}
