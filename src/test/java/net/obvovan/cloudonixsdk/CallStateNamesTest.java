/*
 * Checks that Utils.parseCallState maps each engine state name to its CallState, and that unknown,
 * wrongly cased or null names give null.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver.CallState;
import net.obvovan.cloudonixsdk.utils.Utils;

import org.junit.Test;

/**
 * The rule under call control and call queries (getCalls, getCallState, hold and resume after a GSM
 * call or focus loss): Utils.parseCallState maps every engine state name to the SDK's CallState. A plain test.
 */
public class CallStateNamesTest {
    @Test
    public void everyEngineNameMapsToItsState() {
        // Each row is the engine name, then the name of the expected CallState constant; two names
        // map to DISCONNECTED and WAITING_FOR_USER maps to INCOMING.
        String[][] names = {
            {"STARTING", "CALL_STATE_STARTING"},
            {"CALLING", "CALL_STATE_CALLING"},
            {"CONNECTING", "CALL_STATE_CONNECTING"},
            {"ACTIVE_CALL", "CALL_STATE_MEDIAACTIVE"},
            {"LOCAL_HOLD", "CALL_STATE_LOCALHOLD"},
            {"REMOTE_HOLD", "CALL_STATE_REMOTEHOLD"},
            {"LOCAL_REMOTE_HOLD", "CALL_STATE_LOCAL_REMOTE_HOLD"},
            {"RINGING", "CALL_STATE_RINGING"},
            {"WAITING_FOR_USER", "CALL_STATE_INCOMING"},
            {"WAIT_FOR_DISCONNECT", "CALL_STATE_DISCONNECTED"},
            {"IDLE", "CALL_STATE_DISCONNECTED"},
            {"WAITING_FOR_HOLD_RESPONSE", "CALL_STATE_WAIT_FOR_HOLD_RESPONSE"},
            {"RENEWING_MEDIA", "CALL_STATE_RENEWING_MEDIA"},
            {"RENEWING_WAITING_FOR_HOLD", "CALL_STATE_RENEWING_WAITING_FOR_HOLD"},
        };
        for (String[] name : names) {
            // The engine name is the failure message, so a broken mapping names its row.
            assertEquals(name[0], CallState.valueOf(name[1]), Utils.parseCallState(name[0]));
        }
        // Names outside the table, lowercase spellings and null all give null instead of throwing.
        assertNull(Utils.parseCallState("ON_HOLD_SOMEWHERE"));
        assertNull(Utils.parseCallState("ringing"));
        assertNull(Utils.parseCallState(null));
    }
}
