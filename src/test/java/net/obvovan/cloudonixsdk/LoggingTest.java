/*
 * Drives SDKLogger and WebRTC's Logging, then reads back what Robolectric's ShadowLog captured
 * under each tag to check which Android priorities get through at each level, that every tag gains
 * the "C2V-" prefix, and that long tags are cut. Levels are set through SDKLogger.setLogLevel or
 * the client's setLogLevel. Each check logs under its own tag, so lines written under one level
 * never mix into another check's assertion.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;
import java.util.stream.Collectors;

import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.utils.SDKLogger;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.voiceengine.Logging;

/**
 * Logging (SDKLogger over android.util.Log, org.webrtc.voiceengine.Logging) with the
 * level rules of SDKLogger and of CloudonixSDKClient.setLogLevel, and the tag prefix.
 */
public class LoggingTest extends SdkTestBase {

    @Test
    public void sdkAndWebrtcLogsReachAndroidLogWithPrefixedTag() {
        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_VERBOSE);
        SDKLogger.e("Sdk", "e");
        SDKLogger.w("Sdk", "w");
        SDKLogger.d("Sdk", "d");
        SDKLogger.i("Sdk", "i");
        SDKLogger.v("Sdk", "v");
        Logging.e("WebRtc", "e");
        Logging.w("WebRtc", "w");
        Logging.d("WebRtc", "d");
        // Each entry is the android.util.Log priority (ERROR 6, WARN 5, DEBUG 3, INFO 4, VERBOSE
        // 2) in call order, so "3:d 4:i" means d was logged before i.
        assertEquals("6:e 5:w 3:d 4:i 2:v", logs("C2V-Sdk"));
        // Logging is called only for e, w and d here, and all three lines carry the same prefix.
        assertEquals("6:e 5:w 3:d", logs("C2V-WebRtc"));
    }

    @Test
    public void levelsFilterAndLongTagsAreCut() {
        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_DEBUG);
        // The out-of-range levels one past ALL and one below OFF must be ignored, leaving DEBUG in
        // force; under ALL the next check would also see i and v, and under OFF it would see
        // nothing.
        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_ALL + 1);
        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_OFF - 1);
        logAll("Debug");
        // At DEBUG, d passes but i is dropped, even though Android's INFO priority (4) is higher
        // than DEBUG's (3).
        assertEquals("INFO ranks above DEBUG", "6:e 5:w 3:d", logs("C2V-Debug"));

        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_ERROR);
        logAll("Error");
        assertEquals("6:e", logs("C2V-Error"));

        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_OFF);
        logAll("Off");
        // Nothing is logged, and joining an empty stream gives "".
        assertEquals("", logs("C2V-Off"));

        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_ALL);
        // "C2V-" plus this 19-character tag makes 23 characters, which are kept whole.
        SDKLogger.e("NineteenCharsTag123", "kept");
        // The 20-character tag loses its last character, so it is logged as
        // "C2V-TwentyCharsTag12345".
        SDKLogger.e("TwentyCharsTag123456", "cut");
        assertEquals("6:kept", logs("C2V-NineteenCharsTag123"));
        assertEquals("6:cut", logs("C2V-TwentyCharsTag12345"));
    }

    // The client takes levels 0..6 (also while unbound) and ignores others.
    @Test
    public void clientLogLevelRange() {
        CloudonixSDKClient client = CloudonixSDKClient.getInstance(LICENSE_KEY);
        // The second call is out of range and must be ignored, so ALL stays in force and all five
        // lines appear.
        client.setLogLevel(SDKLogger.LOG_LEVEL_ALL);
        client.setLogLevel(SDKLogger.LOG_LEVEL_ALL + 1);
        logAll("All");
        assertEquals("6:e 5:w 3:d 4:i 2:v", logs("C2V-All"));

        client.setLogLevel(SDKLogger.LOG_LEVEL_OFF);
        // One below OFF is ignored in the same way, so OFF holds and the tag gets no lines.
        client.setLogLevel(SDKLogger.LOG_LEVEL_OFF - 1);
        logAll("None");
        assertEquals("", logs("C2V-None"));
    }

    /**
     * Logs one line at each of the five levels, in the fixed order e, w, d, i, v that the expected
     * strings follow.
     */
    private static void logAll(String tag) {
        SDKLogger.e(tag, "e");
        SDKLogger.w(tag, "w");
        SDKLogger.d(tag, "d");
        SDKLogger.i(tag, "i");
        SDKLogger.v(tag, "v");
    }

    /** "priority:message" of each line logged under tag, in order. */
    private static String logs(String tag) {
        // LogItem.type is the Android priority number, and msg is the logged text.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.stream().map(l -> l.type + ":" + l.msg).collect(Collectors.joining(" "));
    }
}
