/*
 * Interrupts an answered outgoing call in two ways: a phone-state broadcast that goes OFFHOOK and
 * then IDLE, and direct calls to the audio-focus listener the SDK registered, taken from the
 * Robolectric AudioManager shadow. Each interruption must put the call in LOCALHOLD. On resume the
 * call must report MEDIAACTIVE and the BLUETOOTH route again. activeCall must run first, because
 * it sets the audio field and returns the call key.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;

import sipsdk.RemoteParty;

/**
 * A GSM call holds the active VoIP calls and resumes them after; losing the audio focus holds the
 * active calls, and resuming one gives the focus back and restores the route.
 */
public class CallInterruptionTest extends SdkTestBase {
    private AudioManager audio;

    @Test
    public void gsmCallHoldsActiveCallAndResumesItAfter() {
        String key = activeCall();

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        await("onCallState " + key + " CALL_STATE_LOCALHOLD");
        // While the GSM call holds ours, the audio mode is back to MODE_NORMAL.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // Cleared so the route check after resume cannot match the BLUETOOTH event left over from
        // the original dial.
        events.clear();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        await("onCallState " + key + " CALL_STATE_MEDIAACTIVE");
        assertTrue("the call's Bluetooth route is applied again", received("onAudioRouteChange AUDIO_ROUTE_BLUETOOTH"));
    }

    @Test
    public void audioFocusLossHoldsActiveCall() {
        String key = activeCall();
        // The listener of the most recent focus request, captured once and called directly below.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A negative cannot be awaited, so queued work is run and then the absence of a hold is
        // checked.
        settle();
        assertFalse("a transient loss holds nothing", received("onCallState " + key + " CALL_STATE_LOCALHOLD"));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        await("onCallState " + key + " CALL_STATE_LOCALHOLD");

        events.clear();
        // Unholding must re-apply the route, and the last abandoned focus listener must be the one
        // captured above.
        client.localHold(key, false);
        await("onCallState " + key + " CALL_STATE_MEDIAACTIVE");
        assertTrue("the call's Bluetooth route is applied again", received("onAudioRouteChange AUDIO_ROUTE_BLUETOOTH"));
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** An answered outgoing call of the registered account (dial sets the earpiece route, then Bluetooth). */
    private String activeCall() {
        registered();
        audio = app.getSystemService(AudioManager.class);
        client.dial("sip:bob@example.com");
        String key = client.getCallKeyForIndex(0);
        RemoteParty.answer(key);
        await("onCallState " + key + " CALL_STATE_MEDIAACTIVE");
        return key;
    }

    /**
     * Imitates the system phone-state broadcast with an EXTRA_STATE value such as OFFHOOK or IDLE.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }
}
