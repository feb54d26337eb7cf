/*
 * Stand-in for the Tencent location SDK's TencentLocationRequest (the SDK is not served here).
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval = 10000;
    boolean allowGPS = true;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The SDK's detail level (address, area...); the platform answers coordinates alone. */
    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }
}
