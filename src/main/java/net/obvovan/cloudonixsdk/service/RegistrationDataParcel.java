/*
 * Carries registration settings across an Android Parcel, for example into or out of a service.
 * The copying constructor takes a snapshot of a RegistrationData when it is built, so later
 * changes to the source are not seen here. writeToParcel and the Parcel constructor, which CREATOR
 * calls, must handle the nine fields in the same order and with matching types, because a Parcel
 * stores no field names. The setters change only this copy.
 */
package net.obvovan.cloudonixsdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import net.obvovan.cloudonixsdk.api.models.RegistrationData;

public class RegistrationDataParcel implements Parcelable {

    private String serverUrl;
    private String username;
    private String password;
    private int port;
    private boolean useDnsSrv;
    private String displayName;
    private RegistrationData.TransportType transportType;
    private RegistrationData.WorkflowType workflowType;
    private String domain;

    /**
     * Calls each getter of data once, so data must not be null. Enum and String values are kept by
     * reference.
     */
    public RegistrationDataParcel(RegistrationData data) {
        serverUrl = data.getServerUrl();
        username = data.getUsername();
        password = data.getPassword();
        port = data.getPort();
        useDnsSrv = data.isUseDnsSrv();
        displayName = data.getDisplayName();
        transportType = data.getTransportType();
        workflowType = data.getWorkflowType();
        domain = data.getDomain();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isUseDnsSrv() {
        return useDnsSrv;
    }

    public void setUseDnsSrv(boolean useDnsSrv) {
        this.useDnsSrv = useDnsSrv;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public RegistrationData.TransportType getTransportType() {
        return transportType;
    }

    public void setTransportType(RegistrationData.TransportType transportType) {
        this.transportType = transportType;
    }

    public RegistrationData.WorkflowType getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(RegistrationData.WorkflowType workflowType) {
        this.workflowType = workflowType;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Mirrors writeToParcel step for step: three strings, port as an int, the flag as one byte,
     * displayName, the two enum values, and domain last. Reordering either side shifts every later
     * field, for example putting a password into username.
     */
    protected RegistrationDataParcel(Parcel in) {
        serverUrl = in.readString();
        username = in.readString();
        password = in.readString();
        port = in.readInt();
        // Any nonzero byte counts as true. writeToParcel only ever writes 1 or 0.
        useDnsSrv = in.readByte() != 0;
        displayName = in.readString();
        // readValue returns Object, so the cast depends on writeToParcel having stored a
        // TransportType or null in this slot. The class loader lets the enum class be resolved.
        transportType = (RegistrationData.TransportType) in.readValue(RegistrationData.TransportType.class.getClassLoader());
        workflowType = (RegistrationData.WorkflowType) in.readValue(RegistrationData.WorkflowType.class.getClassLoader());
        domain = in.readString();
    }

    /**
     * Returning 0 declares that the contents include no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverUrl);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeInt(port);
        // The flag is sent as a single byte: true becomes 1 and false becomes 0, matching the != 0
        // test on the read side.
        dest.writeByte((byte) (useDnsSrv ? 1 : 0));
        dest.writeString(displayName);
        // writeValue writes a type tag before the value, so readValue can rebuild the enum
        // constant and can also carry null.
        dest.writeValue(transportType);
        dest.writeValue(workflowType);
        dest.writeString(domain);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RegistrationDataParcel> CREATOR = new Parcelable.Creator<RegistrationDataParcel>() {
        @Override
        public RegistrationDataParcel createFromParcel(Parcel in) {
            return new RegistrationDataParcel(in);
        }

        @Override
        public RegistrationDataParcel[] newArray(int size) {
            return new RegistrationDataParcel[size];
        }
    };

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and enums use their own toString. A null field
        // prints as null.
        return "RegistrationDataParcel{" +
                "serverUrl='" + serverUrl + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", port=" + port +
                ", useDnsSrv=" + useDnsSrv +
                ", displayName='" + displayName + '\'' +
                ", transportType=" + transportType +
                ", workflowType=" + workflowType +
                ", domain='" + domain + '\'' +
                '}';
    }
}
