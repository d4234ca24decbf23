package net.obvovan.cloudonixsdk.api.rest.registration_free_dialing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.obvovan.cloudonixsdk.api.rest.requests.BaseRequest;

/**
 * Representation of a Registration-Free calling request
 */
public class RegistrationFreeCallData extends BaseRequest {
    // Destination of the call
    @SerializedName("dnid")
    @Expose
    private String dnid;

    // The caller ID of the call
    @SerializedName("caller")
    @Expose
    private String caller;

    /**
     * Serialized under the JSON key "session", in the same way as dnid and caller above.
     */
    @SerializedName("session")
    @Expose
    private String session;

    /**
     * Leaves all three fields null until the setters are called or Gson fills them.
     */
    public RegistrationFreeCallData() {
    }

    /**
     * Sets only the destination; caller and session stay null, so Gson leaves them out of the
     * request body.
     */
    public RegistrationFreeCallData(String dnid) {
        this.dnid = dnid;
    }

    /**
     * Stores the values as given. Nothing is checked for null or format.
     */
    public RegistrationFreeCallData(String dnid, String caller, String session) {
        this.dnid = dnid;
        this.caller = caller;
        this.session = session;
    }

    /**
     *
     * @return The dnid
     */
    public String getDnid() {
        return dnid;
    }

    /**
     *
     * @param dnid The dnid
     */
    public void setDnid(String dnid) {
        this.dnid = dnid;
    }

    /**
     *
     * @return The caller
     */
    public String getCaller() {
        return caller;
    }

    /**
     *
     * @param caller The caller
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     *
     * @return The session
     */
    public String getSession() {
        return session;
    }

    /**
     *
     * @param session The session
     */
    public void setSession(String session) {
        this.session = session;
    }

}
