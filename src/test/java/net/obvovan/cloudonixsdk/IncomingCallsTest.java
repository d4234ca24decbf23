/*
 * Simulates inbound calls from RemoteParty and checks the INCOMING state, the foreground
 * notification, and the start of the app's incoming-call activity with the call's extras. It also
 * checks answer, reject and notifyRegistrationFreeIncoming. The activity starts only when the
 * package manager can resolve the configured action and the call is the only one.
 * incomingActivityFor registers a fake activity and sets the action, so it must run before the
 * call arrives.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;

import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;

import org.junit.Test;

import sipsdk.RemoteParty;

/**
 * Incoming calls: the INCOMING state brings the foreground notification and the app's
 * incoming-call activity, answer and reject, notifyRegistrationFreeIncoming; and when that activity
 * is started.
 */
public class IncomingCallsTest extends SdkTestBase {
    private static final String BOB = "sip:bob@example.com";
    private static final String CAROL = "sip:carol@example.com";

    /**
     * Registers a fake activity for the action with CATEGORY_DEFAULT, which implicit activity
     * intents need in order to resolve, then passes the action to the client.
     */
    private void incomingActivityFor(String action) {
        ComponentName activity = new ComponentName(app, "com.example.app.IncomingCallActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        client.setAllowIncomingCallIntent(action);
    }

    @Test
    public void incomingCallShowsNotificationAndActivityAndIsAnsweredOrRejected() {
        registered();
        incomingActivityFor("some.action");
        // RemoteParty.call starts an inbound call from the given url and returns its key.
        String key = RemoteParty.call(CAROL);
        settle();
        assertTrue(events.contains("onCallState " + key + " CALL_STATE_INCOMING " + CAROL));
        // While the call rings, the service stays in the foreground with a notification.
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("incoming-call activity", started);
        assertEquals("some.action", started.getAction());
        assertEquals(key, started.getStringExtra(CloudonixSDKClient.EXTRA_CALL_KEY));
        assertEquals(CAROL, started.getStringExtra(CloudonixSDKClient.EXTRA_CALL_CONTACT));

        client.answer(key);
        settle();
        assertEquals(Arrays.asList("INCOMING", "CONFIRMED", "MEDIAACTIVE"), states(key));

        String second = RemoteParty.call(BOB);
        settle();
        // Rejecting goes straight from INCOMING to DISCONNECTED and leaves only the answered call.
        client.reject(second);
        settle();
        assertEquals(Arrays.asList("INCOMING", "DISCONNECTED"), states(second));
        assertEquals(1, client.getNumberOfCalls());

        // No settle is needed: the activity starts during this call, with session id, contact and
        // call-type extras.
        client.notifyRegistrationFreeIncoming("sip:dave@example.com", "session-9");
        started = shadowOf(app).getNextStartedActivity();
        assertNotNull("registration-free incoming-call activity", started);
        assertEquals("some.action", started.getAction());
        assertEquals("session-9", started.getStringExtra(CloudonixSDKClient.EXTRA_CALL_SESSION_ID));
        assertEquals("sip:dave@example.com", started.getStringExtra(CloudonixSDKClient.EXTRA_CALL_CONTACT));
        assertEquals("registration_free_call", started.getStringExtra(CloudonixSDKClient.EXTRA_CALL_TYPE));
    }

    // The activity starts only for the only call, and only when an activity handles the action.
    @Test
    public void incomingCallActivityStartsOnlyWhenResolvedAndFirst() {
        registered();
        // No activity resolves this action, so nothing starts for either the SIP call or the
        // registration-free one.
        client.setAllowIncomingCallIntent("unhandled.action");
        String unhandled = RemoteParty.call(CAROL);
        settle();
        client.notifyRegistrationFreeIncoming(CAROL, "session-1");
        assertTrue(events.contains("onCallState " + unhandled + " CALL_STATE_INCOMING " + CAROL));
        assertNull(shadowOf(app).getNextStartedActivity());

        incomingActivityFor("some.action");
        // The action now resolves, but a second concurrent call still starts no activity.
        RemoteParty.call(BOB);
        settle();
        assertEquals(2, client.getNumberOfCalls());
        assertNull("second call while one is up", shadowOf(app).getNextStartedActivity());
    }
}
