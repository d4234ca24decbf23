/*
 * Gson-mapped holder for a license key JSON object with id, email, expiration and a trial flag,
 * exposed only through getters.
 */
package net.obvovan.cloudonixsdk.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class to present the license key JSON object.
 */
public class LicenseKey {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * A primitive, so JSON without this key leaves it at 0 rather than null; trial likewise stays
     * false.
     */
    @SerializedName("expiration")
    @Expose
    private long expiration;

    @SerializedName("trial")
    @Expose
    private boolean trial;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public long getExpiration() {
        return expiration;
    }

    public boolean isTrial() {
        return trial;
    }

}
