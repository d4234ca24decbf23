/*
 * Changes the active network through Robolectric's ConnectivityManager shadow, then sends
 * CONNECTIVITY_ACTION so the SDK's receiver reacts. The tests check the onNetwork* events and the
 * registration count in the shared events list. Connectivity starts on the default mobile network
 * after registered(). The third test restarts SIP and sends network changes before onSipStarted.
 * It checks that they are held, that only the last one is replayed, and that the replay reaches
 * the engine and not the listeners.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import sipsdk.RemoteParty;

/**
 * Network changes (they reach the engine and listeners through the SDK's connectivity receiver),
 * the network-type transitions behind it and VoipService's deferral of network commands while SIP starts.
 */
public class NetworkTest extends SdkTestBase {
    /**
     * A null type tells network() to clear the active network.
     */
    private static final Integer NONE = null;
    private static final String REGISTERED = "onRegisterState REGISTRATION_SUCCESS";

    // The engine registers again on a change and when the network comes back after a loss.
    @Test
    public void networkChangesReachEngineAndListeners() {
        registered(); // on Robolectric's default network: mobile
        network(ConnectivityManager.TYPE_WIFI);
        await("onNetworkChanged");
        // Two registrations: the first one from registered(), plus one caused by the switch to
        // Wi-Fi.
        assertEquals(2, count(REGISTERED));

        network(NONE);
        await("onNetworkLost");
        network(ConnectivityManager.TYPE_WIFI);
        await("onNetworkRegained");
        // Losing the network and getting it back adds a third registration.
        assertEquals(3, count(REGISTERED));
    }

    @Test
    public void cellularTransitionsAndRepeatsOfTheSameType() {
        registered();
        // Mobile is already the active type, so this repeat must raise no event.
        network(ConnectivityManager.TYPE_MOBILE);
        network(NONE);
        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        settle();
        // The expected list traces the calls: mobile to mobile gives nothing, mobile to none gives
        // Lost, none to mobile gives Regained, mobile to Wi-Fi gives Changed, and Wi-Fi to mobile
        // gives Changed.
        assertEquals(Arrays.asList("onNetworkLost", "onNetworkRegained", "onNetworkChanged", "onNetworkChanged"),
                networkEvents());
    }

    // Between binder start() and onSipStarted only the last command is kept, and replayed to the engine only.
    @Test
    public void networkCommandsWaitForSipStartAndOnlyTheLastIsReplayed() {
        registered();
        client.restart();
        // step() returns true when it delivered a pending engine event, here onSipStopped.
        assertTrue(RemoteParty.step()); // onSipStopped: the client starts SIP again
        shadowOf(Looper.getMainLooper()).idle();
        network(NONE);
        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_WIFI);
        // While SIP is starting, none of the three changes reaches the listeners.
        assertEquals(Collections.emptyList(), networkEvents());

        settle();
        assertEquals(2, count("onSipStarted"));
        // Only the last change (Wi-Fi) is replayed, which adds one registration after the restart.
        assertEquals(2, count(REGISTERED)); // the replayed change registers again
        // The replay goes to the engine alone, so the listeners still see no onNetwork event.
        assertEquals(Collections.emptyList(), networkEvents());
    }

    /** Makes type (null: none) the active network and broadcasts the change; engine events wait. */
    private void network(Integer type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper makes the receiver handle the broadcast before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> networkEvents() {
        // The filtered copy is built while holding the events list's monitor.
        synchronized (events) {
            return events.stream().filter(e -> e.startsWith("onNetwork")).collect(Collectors.toList());
        }
    }
}
