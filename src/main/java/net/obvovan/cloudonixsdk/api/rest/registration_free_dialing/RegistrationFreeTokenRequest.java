/*
 * Request body holding only the password, serialized by Gson under the "password" key. @Expose
 * includes it for Gson instances that serialize only exposed fields, and the value is fixed at
 * construction since there is no setter.
 */
package net.obvovan.cloudonixsdk.api.rest.registration_free_dialing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.obvovan.cloudonixsdk.api.rest.requests.BaseRequest;

/**
 * Representation of a Registration-Free token request: the subscriber's password, sent to
 * obtain the bearer token for the dialing request.
 */
public class RegistrationFreeTokenRequest extends BaseRequest {
    // Password of the calling subscriber
    @SerializedName("password")
    @Expose
    private String password;

    /**
     * Stores the password as given. Nothing is checked for null or format.
     */
    public RegistrationFreeTokenRequest(String password) {
        this.password = password;
    }

}
