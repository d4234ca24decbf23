/*
 * Covers the service's foreground notification: posting it from app-supplied resources, extended
 * resources or a custom Notification, removing it, and showing or dropping it automatically as
 * calls change state. Calls are driven from both ends. The client dials or hangs up, RemoteParty
 * answers, calls in or ends the call, and settle() lets the resulting events run. The foreground
 * state is read from Robolectric's ShadowService for the bound service. Tones are checked by
 * collecting every MediaPlayer Robolectric creates while a dialed call rings and then is answered.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.nativeif.jniif.CallState_e;
import net.obvovan.cloudonixsdk.service.VoipService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;

import sipsdk.RemoteParty;

/**
 * The foreground notification (app resources, custom notification, add/remove, automatic on call
 * states) and the tones (set with setMediaResources, played by DialerMediaManager on call states),
 * and the end of a call by timeout removing the notification.
 */
public class NotificationAndTonesTest extends SdkTestBase {
    private static final String BOB = "sip:bob@example.com";

    /**
     * ShadowService records the last startForeground notification and id, and whether
     * stopForeground was called.
     */
    private ShadowService foreground() {
        return shadowOf(service);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Dials bob and lets the far end answer; returns the call's key. */
    private String answeredCall() {
        client.dial(BOB);
        settle();
        // The newest call is at the last index, getNumberOfCalls() - 1.
        String key = client.getCallKeyForIndex(client.getNumberOfCalls() - 1);
        // The far end answers, which moves the call to CONFIRMED.
        RemoteParty.answer(key);
        settle();
        return key;
    }

    @Test
    public void foregroundNotificationUsesTheAppsResources() {
        registered();
        Intent open = new Intent("com.example.app.OPEN_CALLS");
        // In the four-argument form, the notification opens this intent and shows this icon, title
        // and text.
        client.setNotificationResources(open, android.R.drawable.sym_call_outgoing, "Calls", "In a call");
        assertTrue(client.addToForeground());
        Notification basic = foreground().getLastForegroundNotification();
        assertEquals("Calls", title(basic));
        assertEquals("In a call", basic.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.sym_call_outgoing, basic.getSmallIcon().getResId());
        // The content PendingIntent wraps the app's intent, and getSavedIntent reads that intent
        // back.
        assertEquals("com.example.app.OPEN_CALLS", shadowOf(basic.contentIntent).getSavedIntent().getAction());
        assertEquals("a channel that shows it", NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class)
                .getNotificationChannel(VoipService.NOTIFICATION_CHANNEL_ID).getImportance());

        Bitmap large = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The extended form also sets the notification id (42) and a large icon.
        client.setNotificationResources(open, 42, android.R.drawable.sym_call_incoming, large, "Calls+", "Extended");
        assertTrue(client.addToForeground());
        assertEquals(42, foreground().getLastForegroundNotificationId());
        assertEquals("Calls+", title(foreground().getLastForegroundNotification()));
        assertNotNull(foreground().getLastForegroundNotification().getLargeIcon());

        Notification custom = new Notification.Builder(app, "custom").setContentTitle("Custom").build();
        // A custom notification replaces the built one, and it is posted as the very same object.
        client.setCustomNotification(custom);
        assertTrue(client.addToForeground());
        assertSame(custom, foreground().getLastForegroundNotification());

        client.removeFromForeground();
        assertTrue(foreground().isForegroundStopped());
        // After removal there is no foreground notification left.
        assertNull(foreground().getLastForegroundNotification());

        // Automatic: a confirmed call brings the notification back, the end of the last call removes it.
        String key = answeredCall();
        // Answering the call posts the custom notification again without any addToForeground call.
        assertSame(custom, foreground().getLastForegroundNotification());
        client.hangup(key);
        settle();
        // Hanging up the only call stops foreground.
        assertTrue(foreground().isForegroundStopped());
        assertNull(foreground().getLastForegroundNotification());
    }

    // INCOMING always shows the notification, CONFIRMED only with auto display; it goes with the last call.
    @Test
    public void automaticNotificationFollowsAutoDisplayAndTheLastCall() {
        registered();
        client.setNotificationAutoDisplay(false);
        String outgoing = answeredCall();
        // With auto display off, a CONFIRMED call posts nothing.
        assertNull("confirmed call, auto display off", foreground().getLastForegroundNotification());

        String incoming = RemoteParty.call("sip:carol@example.com");
        settle();
        Notification notification = foreground().getLastForegroundNotification();
        assertNotNull("incoming call, auto display off", notification);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification for an incoming call opens an intent that carries the call's key as
        // call_id and the caller as call_number.
        assertEquals(incoming, opens.getStringExtra("call_id"));
        assertEquals("sip:carol@example.com", opens.getStringExtra("call_number"));

        client.setNotificationAutoDisplay(true);
        client.hangup(outgoing);
        settle();
        // Two calls were up, so hanging up one of them keeps the notification.
        assertFalse("one call left", foreground().isForegroundStopped());
        // Ending the last call as busy is enough to remove the notification.
        RemoteParty.end(incoming, CallState_e.CallState_DisconnectedDueToBusy.swigValue());
        settle();
        assertTrue(foreground().isForegroundStopped());
    }

    @Test
    public void callEndedByTimeoutRemovesTheNotification() {
        registered();
        String key = answeredCall();
        assertNotNull(foreground().getLastForegroundNotification());

        // The far end ends the answered call with the timeout state.
        RemoteParty.end(key, CallState_e.CallState_DisconnectedDueToTimeout.swigValue());
        settle();
        // Listener lines have the form "onCallState <key> <state> <remote>".
        assertTrue(events.contains("onCallState " + key + " CALL_STATE_DISCONNECTEDDUETOTIMEOUT " + BOB));
        assertTrue(foreground().isForegroundStopped());
        assertNull(foreground().getLastForegroundNotification());
    }

    // The project has no raw resource: the platform's own ringtone stands for the app's ringing tone.
    @Test
    public void ringingToneLoopsWhileTheCallRings() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer that Robolectric creates is collected, so the test can count them and
        // inspect the tone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each data source gets an empty MediaInfo, so the player can open it without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        int ringingTone = Resources.getSystem().getIdentifier("fallbackring", "raw", "android");
        CloudonixSDKClient.getInstance(LICENSE_KEY).initPreferences(app);
        // Only the ringing-tone slot is given a resource; the other six slots get -1.
        CloudonixSDKClient.getInstance(LICENSE_KEY).setMediaResources(app, -1, ringingTone, -1, -1, -1, -1, -1);
        registered();

        client.dial(BOB);
        settle();
        // Ringing the dialed call created exactly one player.
        assertEquals(1, players.size());
        MediaPlayer tone = players.get(0);
        assertTrue(tone.isPlaying());
        assertTrue(tone.isLooping());

        RemoteParty.answer(client.getCallKeyForIndex(0));
        settle();
        // END means the player was released after it stopped; the second assertion shows no new
        // player was created on answer.
        assertEquals("stopped and released on CONFIRMED", ShadowMediaPlayer.State.END, shadowOf(tone).getState());
        assertEquals(1, players.size());
    }
}
