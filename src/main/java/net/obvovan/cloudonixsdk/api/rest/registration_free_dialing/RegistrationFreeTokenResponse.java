/*
 * Holds a registration-free token reply that Gson fills from JSON, with getters for status, bearer
 * and message.
 */
package net.obvovan.cloudonixsdk.api.rest.registration_free_dialing;

import com.google.gson.annotations.Expose;

public class RegistrationFreeTokenResponse {
    /**
     * Stays false if the JSON omits status.
     */
    @Expose
    private boolean status;

    public boolean getStatus() {
        return status;
    }

    public String getBearer() {
        return bearer;
    }

    @Expose
    private String bearer;

    public String getMessage() {
        return message;
    }

    @Expose
    private String message;
}
