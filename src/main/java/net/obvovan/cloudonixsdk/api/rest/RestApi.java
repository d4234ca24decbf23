/*
 * Endpoint paths that RestClient.sendRequest appends to serverUrl; several names share one path,
 * so the path alone does not tell the endpoints apart.
 */
package net.obvovan.cloudonixsdk.api.rest;

public class RestApi {

    public static final String serverUrl = "https://devices.voice.sdk-vendor.example";
    public static final String registration = "/registration";
    public static final String subscribe = "/subscribe";
    public static final String getRegistration = "/registration";
    public static final String getBlacklist = "/blacklist";
    public static final String addToBlacklist = "/blacklist";
    /**
     * The angle-bracket part is literal text here; sendRequest concatenates the path as given.
     */
    public static final String blacklist = "/blacklist/<pattern>";
    public static final String revokeLicense = "/registration/license/<uuid>";
    public static final String grantLicense = "/registration/license";
    public static final String deviceConfiguration = "/configuration";

}
