package com.cymeza.deviceinfo;

/**
 * Constants with names of available callback methods
 */

@SuppressWarnings("WeakerAccess")
public class DeviceInfoCallbackMethods {
    /**
     * These values are method names invoked on Unity receiver objects, so they must match the
     * receiving scripts.
     */
    public static final String ADVERTISING_INFO_RECEIVED = "OnAdvertisingInfoReceived";
    public static final String INSTALL_INFO_RECEIVED = "OnInstallInfoReceived";
    
}
