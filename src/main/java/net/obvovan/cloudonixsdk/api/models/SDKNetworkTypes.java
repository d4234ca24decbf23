package net.obvovan.cloudonixsdk.api.models;

/**
 * Network type codes start at 1, so 0 is not one of them.
 */
public class SDKNetworkTypes {
    /**
     * Constant value which means IDLE state.
     */
    public static final int NETWORK_NONE = 1;

    /**
     * Constant value which means that network is Wifi.
     */
    public static final int NETWORK_WIFI = 2;

    /**
     * Constant value which means that network is 3G.
     */
    public static final int NETWORK_3G = 3;
}
