/*
 * Drives the SDK's audio routing two ways: through the app-facing client, and through platform
 * broadcasts for a wired headset, the Bluetooth headset connection, the SCO audio state and vendor
 * headset events. Each step then checks the AudioManager state and the ordered route and Bluetooth
 * callbacks that listeners received. expectAudio keeps a cursor into the filtered event list, so
 * every step that produces route events must be followed by a call to it, or the next check sees
 * stale entries. Most tests start, bind and succeed the licence first. The in-call-mode test
 * creates DialerMediaManager directly, with no client.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.obvovan.cloudonixsdk.api.models.SDKConstants.AudioRoute;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.managers.DialerMediaManager;

import org.junit.Before;
import org.junit.Test;

/**
 * The audio route (setAudioRoute/getAudioRoute, setControlAudioRoute, isBluetoothEnabled,
 * setEcFixedDelay; app, headset and Bluetooth route changes reach listeners) and DialerMediaManager's
 * route choice after a wired headset is unplugged or Bluetooth audio is lost.
 */
public class AudioTest extends SdkTestBase {
    /**
     * Read by the assertions to see the speakerphone, SCO and mode state left after each step.
     */
    private AudioManager audio;
    /**
     * Number of filtered audio events already checked by expectAudio. JUnit builds a new instance
     * per test, so it starts at 0 in every test.
     */
    private int audioSeen;

    @Before
    public void audioManager() {
        audio = app.getSystemService(AudioManager.class);
    }

    @Test
    public void audioRouteFollowsAppHeadsetAndBluetooth() {
        startAndBind();
        licenseSucceeds();

        client.setAudioRoute(AudioRoute.SPEAKER);
        expectAudio("SPEAKER");
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioRoute.SPEAKER, client.getAudioRoute());

        // A plugged headset reports EARPIECE to listeners, while getAudioRoute answers HEADSET and
        // the speakerphone goes off.
        headset(1);
        expectAudio("EARPIECE");
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioRoute.HEADSET, client.getAudioRoute());

        assertFalse(client.isBluetoothEnabled());
        // Bluetooth counts as enabled only after the headset profile reports CONNECTED; just
        // before this the client answers false.
        bluetoothHeadset(BluetoothProfile.STATE_CONNECTED);
        expectAudio("onBluetoothState BLUETOOTH_CONNECTED");
        assertTrue(client.isBluetoothEnabled());

        client.setAudioRoute(AudioRoute.BLUETOOTH);
        expectAudio("BLUETOOTH");
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioRoute.BLUETOOTH, client.getAudioRoute());

        // An SCO-connected report while the route is already Bluetooth repeats the BLUETOOTH route
        // event instead of staying silent.
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        expectAudio("BLUETOOTH");

        // A vendor AT command from the headset, whose category carries a company ID; the listener
        // gets the command, its arguments and then the command type.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "."
                        + BluetoothAssignedNumbers.PLANTRONICS)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+XEVENT")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, BluetoothHeadset.AT_CMD_TYPE_SET)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[]{"BUTTON", 1}));
        expectAudio("onBluetoothBtnState BLUETOOTH_BUTTONS +XEVENT BUTTON 1 " + BluetoothHeadset.AT_CMD_TYPE_SET);

        // The only visible effect of the delay is a level-4 log line carrying the value in
        // milliseconds.
        client.setEcFixedDelay(40);
        await("onLog 4 echo canceller fixed delay 40 ms");
    }

    // As a dial right after the licence does: the manager's new thread may not have its handler yet.
    @Test
    public void inCallModeRightAfterTheMediaManagerStarts() {
        // Preferences are set up with the application context before the manager exists, so no
        // client or service takes part.
        StorageAndPrefsWrapper.initWithContext(app);
        DialerMediaManager.create(app);
        // Called straight after create, when the manager's handler may not exist yet; the mode
        // must still be MODE_IN_COMMUNICATION once queued work has run.
        DialerMediaManager.getInstance().setAudioInCallMode();
        settle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void headsetUnplugRestoresTheRouteUsedBeforeIt() {
        startAndBind();
        licenseSucceeds();

        client.setAudioRoute(AudioRoute.SPEAKER);
        expectAudio("SPEAKER");
        headset(1);
        expectAudio("EARPIECE");
        headset(1); // the same state again
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)); // no state
        // Neither the repeated plug state nor the broadcast without a state may produce a route
        // event.
        expectAudio();
        // Unplugging goes back to SPEAKER, the route in use before the plug.
        headset(0);
        expectAudio("SPEAKER");
        assertTrue(audio.isSpeakerphoneOn());

        // With earpiece as the route before the plug, the route stays EARPIECE through plug and
        // unplug.
        client.setAudioRoute(AudioRoute.EARPIECE);
        expectAudio("EARPIECE");
        headset(1);
        expectAudio("EARPIECE");
        headset(0);
        expectAudio("EARPIECE");
        assertFalse(audio.isSpeakerphoneOn());

        // A route chosen while plugged in stays when unplugged.
        headset(1);
        expectAudio("EARPIECE");
        client.setAudioRoute(AudioRoute.SPEAKER);
        expectAudio("SPEAKER");
        headset(0);
        expectAudio("SPEAKER");
        assertEquals(AudioRoute.SPEAKER, client.getAudioRoute());
    }

    // As documented: from Bluetooth to speaker only when speaker was the route before; otherwise no new route.
    @Test
    public void bluetoothLossGoesToSpeakerOnlyWhenSpeakerWasBefore() {
        startAndBind();
        licenseSucceeds();
        bluetoothHeadset(BluetoothProfile.STATE_CONNECTED);
        expectAudio("onBluetoothState BLUETOOTH_CONNECTED");
        client.setAudioRoute(AudioRoute.SPEAKER);
        expectAudio("SPEAKER");
        client.setAudioRoute(AudioRoute.BLUETOOTH);
        expectAudio("BLUETOOTH");

        // Speaker was the route before Bluetooth, so losing SCO audio falls back to speaker.
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        // The SCO report (speaker still on), then the route switch.
        expectAudio("SPEAKER", "SPEAKER");
        assertFalse(audio.isBluetoothScoOn());

        // Second case: earpiece before Bluetooth, so losing the headset only reports the Bluetooth
        // state and the route stays EARPIECE.
        client.setAudioRoute(AudioRoute.EARPIECE);
        expectAudio("EARPIECE");
        client.setAudioRoute(AudioRoute.BLUETOOTH);
        expectAudio("BLUETOOTH");
        bluetoothHeadset(BluetoothProfile.STATE_DISCONNECTED);
        expectAudio("onBluetoothState BLUETOOTH_DISCONNECTED"); // and no new route
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(client.isBluetoothEnabled());
        assertEquals(AudioRoute.EARPIECE, client.getAudioRoute());
    }

    // Unless the app controls the route, dial asks for Bluetooth after the service's earpiece default.
    @Test
    public void dialAsksForBluetoothUnlessTheAppControlsTheRoute() {
        registered();
        // With control on, dial only applies the service's earpiece default, and the app's own
        // SPEAKER follows it.
        client.setControlAudioRoute(true);
        client.dial("sip:bob@example.com");
        client.setAudioRoute(AudioRoute.SPEAKER);
        expectAudio("EARPIECE", "SPEAKER");

        // With control off, dial follows the earpiece default with a BLUETOOTH request, even
        // though this test never connected a Bluetooth headset.
        client.setControlAudioRoute(false);
        client.dial("sip:carol@example.com");
        expectAudio("EARPIECE", "BLUETOOTH");
    }

    /**
     * The extra "state" is 1 for plugged and 0 for unplugged; leaving it out is tested separately.
     */
    private void headset(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    /**
     * Sends the headset profile's connection-state change with a BluetoothProfile state such as
     * STATE_CONNECTED.
     */
    private void bluetoothHeadset(int state) {
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    /**
     * Sends the SCO audio state change, for example SCO_AUDIO_STATE_CONNECTED or DISCONNECTED.
     */
    private void sco(int state) {
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
    }

    /** Runs all that is queued, then checks the audio events since the last check (a bare name: a route). */
    private void expectAudio(String... expected) {
        settle();
        List<String> audioEvents;
        // events is written by listener callbacks, so the filtered copy is taken while holding its
        // lock.
        synchronized (events) {
            audioEvents = events.stream().filter(e -> e.startsWith("onAudioRouteChange") || e.startsWith("onBluetooth"))
                    .collect(Collectors.toList());
        }
        // Bare names expand to "onAudioRouteChange AUDIO_ROUTE_<name>", and entries starting with
        // "on" are compared as written. For example, expectAudio("SPEAKER") requires exactly one
        // new event, "onAudioRouteChange AUDIO_ROUTE_SPEAKER", and expectAudio() requires none.
        assertEquals(Arrays.stream(expected).map(e -> e.startsWith("on") ? e : "onAudioRouteChange AUDIO_ROUTE_" + e)
                .collect(Collectors.toList()), audioEvents.subList(audioSeen, audioEvents.size()));
        // Moving the cursor makes the next call check only events that arrive later.
        audioSeen = audioEvents.size();
    }
}
