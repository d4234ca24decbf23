/*
 * Holds the reply that Gson builds from the JSON answer to a registration-free dialing request; of
 * its eight fields, only the token has a getter and a setter.
 */
package net.obvovan.cloudonixsdk.api.rest.registration_free_dialing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response to a Registration-Free dialing request.
 */
public class RegistrationFreeDialingResponse {
    @SerializedName("domainId")
    @Expose
    private Integer domainId;

    @SerializedName("subscriberId")
    @Expose
    private Integer subscriberId;

    @SerializedName("destination")
    @Expose
    private String destination;

    @SerializedName("callerId")
    @Expose
    private String callerId;

    @SerializedName("direction")
    @Expose
    private String direction;

    @SerializedName("token")
    @Expose
    private String token;

    /**
     * Typed as Object, so Gson keeps whatever JSON arrives: by default a number becomes a Double
     * and a JSON object becomes a map. The same holds for callStartTime.
     */
    @SerializedName("timeLimit")
    @Expose
    private Object timeLimit;

    @SerializedName("callStartTime")
    @Expose
    private Object callStartTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
