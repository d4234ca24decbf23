package net.obvovan.cloudonixsdk.appinterface;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;

/**
 * Mutable holder of one call's details with public fields and no validation. startTime is 0 until
 * assigned.
 */
public class VoipCall {

    /** The Call Key */
    public String key;

    /** SIP call id of the call */
    public String sipCallId;

    /** Contact of the call */
    public String url;

    /** Call state */
    public IVoIPObserver.CallState callState;

    /** Call start time */
    public long startTime;

    /** True, if Mic is on mute */
    public boolean isMute;

}
