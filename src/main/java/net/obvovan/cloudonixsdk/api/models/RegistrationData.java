/*
 * Holds the account settings for one SIP registration as a plain mutable bean: callers fill it
 * through the setters and read it back through the getters, and toString renders every field for
 * logging. The two nested enums fix the allowed transport and workflow choices, and nothing checks
 * the values or ties the fields together.
 */
package net.obvovan.cloudonixsdk.api.models;

/**
 * Account registration details
 */
public class RegistrationData {

    /**
     * Every setter stores its argument as given, with no validation, so null or empty strings and
     * any int port are accepted and overwrite the defaults below.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUseDnsSrv(boolean useDnsSrv) {
        this.useDnsSrv = useDnsSrv;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseDnsSrv() {
        return useDnsSrv;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public enum TransportType
    {
        TRANSPORT_TYPE_UDP,
        TRANSPORT_TYPE_TCP,
        TRANSPORT_TYPE_TLS
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }

    public enum WorkflowType
    {
        WORKFLOW_TYPE_AUTODETECT,
        WORKFLOW_TYPE_REGISTRATION,
        WORKFLOW_TYPE_REGISTRATION_FREE,
        WORKFLOW_TYPE_REGISTRATION_LESS
    }

    public WorkflowType getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(WorkflowType workflowType) {
        this.workflowType = workflowType;
    }
    /**
     * String fields start as empty strings rather than null, so an instance read before any setter
     * returns "" from its getters.
     */
    String serverUrl = "";
    String username = "";
    String password = "";
    /**
     * port starts at 0 and useDnsSrv at false, the Java defaults, until they are set.
     */
    int port;
    boolean useDnsSrv;
    String displayName = "";
    /**
     * Without a setTransportType call the transport stays UDP, and without setWorkflowType the
     * workflow stays autodetect.
     */
    TransportType transportType = TransportType.TRANSPORT_TYPE_UDP;
    WorkflowType workflowType = WorkflowType.WORKFLOW_TYPE_AUTODETECT;
    String domain = "";
    @Override
    public String toString() {
        // String values are wrapped in single quotes while port, useDnsSrv and the enum names are
        // printed bare, so a fresh instance shows serverUrl='' and port=0.
        return "RegistrationData{" +
                "serverUrl='" +
                serverUrl +
                '\'' +
                ", username='" +
                username +
                '\'' +
                ", password='" +
                password +
                '\'' +
                ", port=" +
                port +
                ", useDnsSrv=" +
                useDnsSrv +
                ", displayName='" +
                displayName +
                '\'' +
                ", transportType=" +
                transportType +
                ", workflowType=" +
                workflowType +
                ", domain='" +
                domain +
                '\'' +
                '}';
    }
}
