/*
 * Shared audio-route enum, including HEADSET, and a 90-second wakeup interval.
 */
package net.obvovan.cloudonixsdk.api.models;

public class SDKConstants {

    public enum AudioRoute {
        EARPIECE, SPEAKER, BLUETOOTH, HEADSET
    }

    public static final int SEND_WAKEUP_ALARM_EVERY_SECONDS = 90;

}
