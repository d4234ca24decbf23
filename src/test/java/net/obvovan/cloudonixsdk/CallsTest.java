/*
 * Places, queries, controls and ends calls through the app-facing client, using RemoteParty as the
 * simulated far end. The recorded events are the source of truth: keyOf recovers a call's key from
 * its CALLING event, and states (from the base class) gives the ordered states for a key. Most
 * steps run queued work with settle before they assert, since state changes arrive asynchronously.
 * The final test uses a client that is never bound, to cover the fallback answers.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver.CallState;
import net.obvovan.cloudonixsdk.api.models.StatisticsData;
import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.appinterface.SIPHeader;
import net.obvovan.cloudonixsdk.appinterface.VoipCall;

import org.junit.Test;

import sipsdk.RemoteParty;

/**
 * Outgoing calls, call control and call queries, through the app-facing client,
 * and the branches they rest on: headers of dialWithHeaders/dialRegistrationFree, hangupByUrl with
 * several matching calls, unknown keys and an unbound client.
 */
public class CallsTest extends SdkTestBase {
    private static final String BOB = "sip:bob@example.com";
    private static final String CAROL = "sip:carol@example.com";

    /** The key of the call the app heard placed (CALLING) to url; the most recent one. */
    private String keyOf(String url) {
        // Matches lines of the form "onCallState <key> CALL_STATE_CALLING <url>". reduce keeps the
        // last match, so after two dials to the same url it returns the second call's key, and
        // split takes the second token. It returns null when no call to url was placed.
        synchronized (events) {
            return events.stream().filter(e -> e.startsWith("onCallState ") && e.endsWith(" CALL_STATE_CALLING " + url))
                    .reduce((first, second) -> second).map(e -> e.split(" ")[1]).orElse(null);
        }
    }

    @Test
    public void dialledCallRingsAndIsAnsweredByTheFarEnd() {
        registered();
        client.dial(BOB);
        settle();
        String key = keyOf(BOB);
        // Before the far end answers, the call goes through CALLING and then RINGING.
        assertEquals(Arrays.asList("CALLING", "RINGING"), states(key));

        // Answering at the far end adds CONFIRMED and MEDIAACTIVE after the earlier states.
        RemoteParty.answer(key);
        settle();
        assertEquals(Arrays.asList("CALLING", "RINGING", "CONFIRMED", "MEDIAACTIVE"), states(key));
    }

    @Test
    public void dialHeadersReachTheFarEnd() {
        startAndBind();
        licenseSucceeds();
        client.dialRegistrationFree(BOB, "token-1");
        settle();
        assertEquals("registration-free dialing before setConfiguration", 0, client.getNumberOfCalls());

        client.setConfiguration(account());
        await("onSipStarted");
        client.dialRegistrationFree(BOB, "");
        settle();
        assertEquals("registration-free dialing without a token", 0, client.getNumberOfCalls());

        client.dialRegistrationFree(BOB, "token-1");
        client.dialWithHeaders(CAROL, Arrays.asList(new SIPHeader("A", "1"), new SIPHeader("B", "2")));
        settle();
        // The far end sees the headers as name=value pairs joined with &, in the order they were
        // given.
        assertEquals("X-Cloudonix-Session=token-1&X-Cloudonix-Domain=example.com", RemoteParty.headers(keyOf(BOB)));
        assertEquals("A=1&B=2", RemoteParty.headers(keyOf(CAROL)));
        assertEquals(Arrays.asList("CALLING", "RINGING"), states(keyOf(CAROL)));
    }

    @Test
    public void callControlHoldsMutesSendsDtmfAndHangsUp() {
        registered();
        client.dial(BOB);
        settle();
        String key = keyOf(BOB);
        RemoteParty.answer(key);
        settle();

        // getCalls()[0] is this call, because it is the only call up.
        client.localHold(key, true);
        settle();
        assertEquals(CallState.CALL_STATE_LOCALHOLD, client.getCalls()[0].callState);
        client.localHold(key, false);
        settle();
        assertEquals(Arrays.asList("CALLING", "RINGING", "CONFIRMED", "MEDIAACTIVE", "LOCALHOLD", "MEDIAACTIVE"), states(key));

        // mute takes effect without settle, so getCalls shows it at once; muteByKey then clears it
        // for this call.
        client.mute(true);
        assertTrue(client.getCalls()[0].isMute);
        client.muteByKey(key, false);
        assertFalse(client.getCalls()[0].isMute);

        // The only sign that the digit was sent is a level-4 log line naming the digit and the
        // key.
        client.DTMF(key, '5');
        settle();
        assertTrue(events.contains("onLog 4 DTMF '5' sent on call " + key));

        // A second call, so that hangupByUrl(BOB) must end BOB's call and leave CAROL's.
        client.dial(CAROL);
        settle();
        client.hangupByUrl(BOB);
        settle();
        assertEquals("DISCONNECTED", states(key).get(states(key).size() - 1));
        assertEquals(CAROL, client.getCalls()[0].url);
        client.hangup(keyOf(CAROL));
        settle();
        assertEquals(0, client.getNumberOfCalls());
        // CAROL's key can still be found after hangup, because keyOf searches the whole event
        // history.
        assertTrue(events.contains("onCallState " + keyOf(CAROL) + " CALL_STATE_DISCONNECTED " + CAROL));
    }

    @Test
    public void hangupByUrlEndsEveryMatchingCall() {
        registered();
        client.dial(CAROL);
        // Two calls share BOB's url, and both must end, leaving only CAROL's.
        client.dial(BOB);
        client.dial(BOB);
        settle();
        client.hangupByUrl(BOB);
        settle();
        VoipCall[] calls = client.getCalls();
        assertEquals(1, calls.length);
        assertEquals(CAROL, calls[0].url);
    }

    @Test
    public void callQueriesDescribeTheCall() throws InterruptedException {
        registered();
        // Start times are whole seconds since the epoch. Bracketing with before and now checks
        // both unit and range: before=1000 and now=1001 accept 1000 or 1001, while a millisecond
        // value fails.
        long before = System.currentTimeMillis() / 1000;
        client.dial(BOB);
        settle();
        String key = keyOf(BOB);
        assertTrue(client.isInitialized());
        assertEquals(1, client.getNumberOfCalls());
        assertEquals(key, client.getCallKeyForIndex(0));
        assertEquals(BOB, client.getCallUrl(key));
        assertEquals(CallState.CALL_STATE_RINGING, client.getCallState(key));
        long start = client.getCallStartTime(key);
        assertTrue(start >= before && start <= System.currentTimeMillis() / 1000);

        VoipCall call = client.getCalls()[0];
        assertEquals(key, call.key);
        assertEquals(BOB, call.url);
        assertEquals(CallState.CALL_STATE_RINGING, call.callState);
        assertEquals(start, call.startTime);
        // The SIP Call-ID must contain "@", and the id itself is the failure message.
        assertTrue(call.sipCallId, call.sipCallId.contains("@"));

        RemoteParty.answer(key);
        settle();
        assertEquals(CallState.CALL_STATE_MEDIAACTIVE, client.getCallState(key));
        // Sleeping past a second lets the reported duration reach at least 1.
        Thread.sleep(1100);
        StatisticsData statistics = client.getStatistics(key);
        assertEquals("opus", statistics.codecName);
        assertTrue("duration " + statistics.duration, statistics.duration >= 1);

        // A level-4 line starting with the key and codec shows the statistics were written to the
        // log.
        client.dumpStatisticsToLog(true);
        settle();
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onLog 4 statistics " + key + ": codec opus, duration ")));
    }

    @Test
    public void queriesForUnknownCalls() {
        registered();
        // When bound, an unknown key reads as DISCONNECTED, unlike the unbound client's null
        // below; a null key gives null statistics.
        assertEquals(CallState.CALL_STATE_DISCONNECTED, client.getCallState("call-unknown"));
        assertNull(client.getStatistics(null));
    }

    // A client never bound answers with its defaults and does not reach for the service.
    @Test
    public void unboundClientAnswersWithDefaults() {
        CloudonixSDKClient unbound = CloudonixSDKClient.getInstance(LICENSE_KEY);
        assertNull(unbound.getCalls());
        // An unbound client answers -1 for the start time, 0 for the call count, false for
        // initialized and null for the rest.
        assertEquals(-1, unbound.getCallStartTime("call-1"));
        assertNull(unbound.getCallState("call-1"));
        assertNull(unbound.getCallUrl("call-1"));
        assertNull(unbound.getStatistics("call-1"));
        assertFalse(unbound.isInitialized());
        assertEquals(0, unbound.getNumberOfCalls());
        // Passes as long as it returns without throwing.
        unbound.hangupByUrl(BOB);
    }
}
