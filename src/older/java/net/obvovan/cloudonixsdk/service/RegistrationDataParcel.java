/*
 * Carries registration settings across an Android Parcel: the first constructor copies them out of
 * a RegistrationData, writeToParcel flattens them, and CREATOR rebuilds an instance through the
 * Parcel constructor. The getters and setters let the values be read or adjusted in between. Both
 * directions depend on the same field order.
 */
package net.obvovan.cloudonixsdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import net.obvovan.cloudonixsdk.api.models.RegistrationData;

/**
 * Handles the data in parcel wrapper that wraps the @link{RegistrationData}
 * class in the service.
 */
public class RegistrationDataParcel implements Parcelable {
    /**
     * @link{RegistrationData#serverUrl}
     */
    private String serverUrl;
    /**
     * @link{RegistrationData#username}
     */
    private String username;
    /**
     * @link{RegistrationData#password}
     */
    private String password;
    /**
     * @link{RegistrationData#port}
     */
    private int port;
    /**
     * @link{RegistrationData#useDnsSrv}
     */
    private boolean useDnsSrv;
    /**
     * @link{RegistrationData#displayName}
     */
    private String displayName;
    /**
     * @link{RegistrationData#transportType}
     */
    private RegistrationData.TransportType transportType;
    /**
     * @link{RegistrationData#domain}
     */
    private String domain;

    /**
     * Creates an instance of the Parcelable class from an instance of
     * @link{RegistrationData}
     *
     * @param data The @link{RegistrationData} to copy.
     */
    public RegistrationDataParcel(RegistrationData data) {
        // Each value is read once here, so later setter calls on data do not reach this object; a
        // null data throws NullPointerException before any field is set.
        this.serverUrl = data.getServerUrl();
        this.username = data.getUsername();
        this.password = data.getPassword();
        this.port = data.getPort();
        this.useDnsSrv = data.isUseDnsSrv();
        this.displayName = data.getDisplayName();
        this.transportType = data.getTransportType();
        this.domain = data.getDomain();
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Reads must follow writeToParcel's order and types exactly, because a Parcel holds values by
     * position, not by name; swapping two lines shifts every later value.
     */
    protected RegistrationDataParcel(Parcel in) {
        serverUrl = in.readString();
        username = in.readString();
        password = in.readString();
        port = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
        // back as true.
        useDnsSrv = in.readByte() != 0;
        displayName = in.readString();
        // writeValue records the value's type along with it, so readValue needs a class loader
        // that can find the enum; a null transport type comes back as null.
        transportType = (RegistrationData.TransportType) in.readValue(RegistrationData.TransportType.class.getClassLoader());
        domain = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverUrl);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeInt(port);
        dest.writeByte((byte) (useDnsSrv ? 1 : 0));
        dest.writeString(displayName);
        dest.writeValue(transportType);
        dest.writeString(domain);
    }

    /**
     * The platform finds this factory through the static field named CREATOR, so the name must
     * stay as it is.
     */
    public static final Creator<RegistrationDataParcel> CREATOR = new Creator<RegistrationDataParcel>() {
        @Override
        public RegistrationDataParcel createFromParcel(Parcel in) {
            return new RegistrationDataParcel(in);
        }

        @Override
        public RegistrationDataParcel[] newArray(int size) {
            // Only allocates the array; its slots start as null.
            return new RegistrationDataParcel[size];
        }
    };
}
