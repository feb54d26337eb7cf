/*
 * Stand-in for the Tencent location SDK's listener (the SDK is not served here).
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    /** error 0 means the location is good. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
