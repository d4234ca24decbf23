/*
 * Immutable name and value pair: both are set in the constructor and only read back through the
 * getters, so a header cannot change after it is created.
 */
package net.obvovan.cloudonixsdk.appinterface;

/**
 * A custom SIP header sent with an outgoing call. The name and value are used as given; nothing
 * is escaped or checked.
 */
public class SIPHeader {

    /** Header name, for example "X-Cloudonix-Session" */
    private String name;

    /** Header value */
    private String value;

    public SIPHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
