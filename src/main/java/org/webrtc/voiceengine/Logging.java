/*
 * Sends the voice engine's warning, debug and error messages to SDKLogger, passing each tag and
 * message through unchanged.
 */
package org.webrtc.voiceengine;

import net.obvovan.cloudonixsdk.utils.SDKLogger;

public class Logging {

    public static void w(String tag, String message) {
        SDKLogger.w(tag, message);
    }

    public static void d(String tag, String message) {
        SDKLogger.d(tag, message);

    }

    public static void e(String tag, String message) {
        SDKLogger.e(tag, message);
    }
}
