/*
 * Sends callback intents after the SDK is bound and checks which of them reach the recording
 * listener. An ordinal extra that is missing, or equal to its enum's size, is dropped, while size
 * minus one is delivered. An action whose SDK package prefix is replaced by another prefix is
 * ignored, while the same intent under the SDK's prefix is delivered.
 */
package net.obvovan.cloudonixsdk;

import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.AUDIO_ROUTE_EVENT_CALLBACK;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.BLUETOOTH_EVENT_CALLBACK;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.EVENT_INT_PARAM_0;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.EVENT_STRING_PARAM_0;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.EVENT_TITLE;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.INTENT_EVENT_CALLBACK;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.ON_BLUETOOTH_STATE;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.ON_LICENSE;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.ON_NAT_TYPE_DETECTED;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.ON_REGISTER_STATE;
import static net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver.ON_SIP_STARTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver;

import org.junit.Test;

/**
 * SipCallbacksReceiver's checks on the events it passes to listeners: ordinals out of range or absent
 * are dropped, and actions under another package's prefix are ignored.
 */
public class SipCallbacksReceiverTest extends SdkTestBase {

    /** Only the test's own events count. */
    @Override
    protected void startAndBind() {
        // The licence event that startAndBind awaits is cleared, so the lists can be compared
        // exactly.
        super.startAndBind();
        events.clear();
    }

    @Test
    public void outOfRangeOrAbsentOrdinalsAreDropped() {
        startAndBind();
        // Each title is paired with its enum's size, at the same index in sizes.
        String[] titles = {ON_LICENSE, ON_REGISTER_STATE, ON_NAT_TYPE_DETECTED};
        int[] sizes = {IVoIPObserver.LicensingState.values().length, IVoIPObserver.RegisterState.values().length,
                IVoIPObserver.NATType.values().length};
        for (int i = 0; i < titles.length; i++) {
            // The first broadcast has no ordinal extra; the second gives the enum's size, one past
            // its last ordinal. Both must be dropped.
            broadcast(event(INTENT_EVENT_CALLBACK, titles[i]));
            broadcast(event(INTENT_EVENT_CALLBACK, titles[i]).putExtra(EVENT_INT_PARAM_0, sizes[i]));
        }
        assertEquals(Collections.emptyList(), events);

        for (int i = 0; i < titles.length; i++) {
            // Size minus one is the last ordinal, so it maps to each enum's last constant. Extras
            // that are not set reach the listener as null and -1.
            broadcast(event(INTENT_EVENT_CALLBACK, titles[i]).putExtra(EVENT_INT_PARAM_0, sizes[i] - 1));
        }
        assertEquals(Arrays.asList("onLicense LICENSING_KEY_REVOKED_ERROR null",
                "onRegisterState REGISTRATION_ERROR_UNKNOWN -1", "onNATTypeDetected NAT_TYPE_PORT_RESTRICTED"), events);
    }

    @Test
    public void actionsOfAnotherPackageAreIgnored() {
        startAndBind();
        Intent[] intents = {
                event(INTENT_EVENT_CALLBACK, ON_SIP_STARTED),
                event(BLUETOOTH_EVENT_CALLBACK, ON_BLUETOOTH_STATE).putExtra(EVENT_STRING_PARAM_0, "BLUETOOTH_CONNECTED"),
                event(AUDIO_ROUTE_EVENT_CALLBACK, null).putExtra(EVENT_STRING_PARAM_0, "AUDIO_ROUTE_SPEAKER")};
        SipCallbacksReceiver receiver = SipCallbacksReceiver.getInstance();
        for (Intent intent : intents) {
            // The copy keeps the extras; only the action changes, with the SDK's prefix replaced
            // by another package's prefix.
            receiver.onReceive(app, new Intent(intent).setAction(intent.getAction()
                    .replace(CloudonixSDKClient.getPackagePreffix(), "com.example.other_")));
        }
        assertEquals(Collections.emptyList(), events);

        for (Intent intent : intents) {
            // Calling onReceive directly skips broadcast delivery, so only the receiver's own
            // checks decide what is passed on.
            receiver.onReceive(app, intent);
        }
        assertEquals(Arrays.asList("onSipStarted", "onBluetoothState BLUETOOTH_CONNECTED",
                "onAudioRouteChange AUDIO_ROUTE_SPEAKER"), events);
    }

    /** An event as the SDK sends it: the action under this app's package prefix, and the title if any. */
    private Intent event(String action, String title) {
        // setPackage limits delivery to this app's receivers.
        Intent intent = new Intent(CloudonixSDKClient.getPackagePreffix() + action).setPackage(app.getPackageName());
        return title == null ? intent : intent.putExtra(EVENT_TITLE, title);
    }

    private void broadcast(Intent intent) {
        // The ordered broadcast is delivered when the main looper idles, before the next one is
        // sent, so only one is ever pending.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
