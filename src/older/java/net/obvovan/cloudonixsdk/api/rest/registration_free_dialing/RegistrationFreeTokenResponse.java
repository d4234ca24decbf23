package net.obvovan.cloudonixsdk.api.rest.registration_free_dialing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response to a Registration-Free Token request
 */
public class RegistrationFreeTokenResponse {
    // Bearer token
    @SerializedName("bearer")
    @Expose
    private String bearer;

    /**
     * Null when the response JSON has no "bearer" key. The value can only be set through Gson.
     */
    public String getBearer() {
        return bearer;
    }
}
