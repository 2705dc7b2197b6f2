/*
 * Callback through which DeviceIdHandler hands over the advertising id, whether freshly fetched or
 * cached.
 */
package com.xi.adoptlib.deviceid;

public interface IDeviceIdListener {
    void OnDeviceIdReceived(String userId);
}
