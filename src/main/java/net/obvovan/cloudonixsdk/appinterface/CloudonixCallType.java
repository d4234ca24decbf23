package net.obvovan.cloudonixsdk.appinterface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Type of Call for the Telephony interface.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CloudonixCallType {
    /** A call that comes from a subscriber which is currently registered */
    String REGISTERED_CALL = "registered_call";
    /** A call that comes from a Registration-Free dialing source */
    String REGISTRATION_FREE_CALL = "registration_free_call";
}
