/*
 * Checks the account and settings flows against the service that SdkTestBase sets up, through its
 * helpers that start and bind the client and wait for or count event strings. Results are read
 * from several places: the events received, the stored preferences, the alarm manager's shadow,
 * the service log and the codec the engine reports. The steps run in the order the assertions rely
 * on, such as queuing before binding or committing before a restart.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver.ConfigurationKey;
import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The account (configure, register, re-register, unregister, delete, wake alarm) and the settings
 * (setConfig, commitConfig, restart, setLogLevel), with the rules they rest on: the
 * licence gate of setConfiguration, the queue of setConfig while unbound, the service's stored
 * flags and their replay on onSipStarted.
 */
public class AccountAndSettingsTest extends SdkTestBase {

    @Test
    public void accountRegistersReregistersAndUnregisters() {
        startAndBind();
        // The first licence answer is a revoked key, so setConfiguration below is refused: SIP
        // does not start and account_server stays empty.
        await("onLicense LICENSING_KEY_REVOKED_ERROR");
        client.setConfiguration(account());
        settle();
        assertFalse("no SIP before the licence succeeded", received("onSipStarted"));
        assertEquals("", prefs().getString("account_server"));

        // After a successful licence, the same configuration is accepted and starts SIP.
        licenseSucceeds();
        client.setConfiguration(account());
        await("onSipStarted");
        assertEquals("alice", prefs().getString("account_username"));
        assertFalse(client.isRegistered());
        client.registerAccount();
        await("onRegisterState REGISTRATION_SUCCESS 600");
        assertTrue(client.isRegistered());
        // Registering schedules a repeating wake alarm with the asserted interval.
        assertEquals(90000, alarms().peekNextScheduledAlarm().interval);

        client.enterActive();
        settle();
        // enterActive adds one registration, making two successes in all.
        assertEquals(2, count("onRegisterState REGISTRATION_SUCCESS"));

        client.unregister();
        await("onRegisterState REGISTRATION_UNREGISTERED");
        assertFalse(client.isRegistered());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        client.deleteAccount();
        client.registerAccount();
        await("onRegisterState REGISTRATION_ERROR_CREDENTIALS");
        // After deleteAccount, registering fails on credentials, while account_server still holds
        // the asserted value.
        assertEquals("8.8.8.8", prefs().getString("account_server"));
    }

    @Test
    public void settingsQueuedCommittedAndPushedByRestart() {
        // This client is obtained before any binding, so these setConfig and setLogLevel calls are
        // queued; of the two timeouts, only the later one, 300, reaches the service.
        CloudonixSDKClient unbound = CloudonixSDKClient.getInstance(LICENSE_KEY);
        unbound.setConfig(ConfigurationKey.REGISTRATION_TIMEOUT, "120");
        unbound.setConfig(ConfigurationKey.REGISTRATION_TIMEOUT, "300");
        unbound.setLogLevel(SDKLogger.LOG_LEVEL_INFO);
        sipStarted();
        client.setConfig(ConfigurationKey.USE_OPUS, "0");
        client.setConfig(ConfigurationKey.USE_G722, "1");
        // setConfig alone leaves the engine's codec unchanged; commitConfig applies the codec
        // flags.
        assertEquals("opus", codec());
        client.commitConfig();
        assertEquals("G722", codec());
        client.registerAccount();
        await("onRegisterState REGISTRATION_SUCCESS 600");

        // Clearing the log first makes the INFO check below see only lines logged after the
        // restart.
        ShadowLog.clear();
        client.restart();
        settle();
        assertEquals(1, count("onSipStopped"));
        assertEquals(2, count("onSipStarted"));
        client.registerAccount();
        settle();
        assertTrue("queued value, the later one", received("onRegisterState REGISTRATION_SUCCESS 300"));
        assertTrue("the client's level, re-sent on onSipStarted, still lets INFO through",
                ShadowLog.getLogsForTag("C2V-VoipService").stream()
                        .anyMatch(l -> l.type == Log.INFO && l.msg.equals("onSipStarted")));
    }

    // Only "1" turns a flag on in the stored settings; defaults and stored flags are replayed on onSipStarted.
    @Test
    public void storedFlagsAndDefaultsReplayedOnSipStarted() {
        sipStarted();
        client.setConfig(ConfigurationKey.USE_G722, "1");
        client.commitConfig();
        // USE_OPUS was never set, so its default of 1 is replayed and opus still wins over G722.
        assertEquals("default USE_OPUS=1 replayed", "opus", codec());

        // The value "true" is not "1", so the stored use_opus flag is off, and the restart replays
        // it, leaving G722.
        client.setConfig(ConfigurationKey.USE_OPUS, "true");
        client.restart();
        settle();
        assertEquals("stored use_opus is off", "G722", codec());

        // The value "1" stores Build.MODEL both under seniya_watch_type and in
        // VoipService.SRV_SENSIYA_WATCH_TYPE, while "true" stores "dial" in both.
        client.setConfig(ConfigurationKey.SENSIYA_WATCH_TYPE, "1");
        assertEquals(Build.MODEL, prefs().getString("seniya_watch_type"));
        assertEquals(Build.MODEL, VoipService.SRV_SENSIYA_WATCH_TYPE);
        client.setConfig(ConfigurationKey.SENSIYA_WATCH_TYPE, "true");
        assertEquals("dial", prefs().getString("seniya_watch_type"));
        assertEquals("dial", VoipService.SRV_SENSIYA_WATCH_TYPE);
    }

    // On the watch model the licence caps MAX_RATE at 8000; the stored settings replayed on onSipStarted keep the cap.
    @Test
    public void watchModelKeepsTheRateCap() {
        startAndBind();
        // The watch type is set before the licence succeeds, so the cap is already in the settings
        // committed when SIP starts.
        client.setConfig(ConfigurationKey.SENSIYA_WATCH_TYPE, "1");
        licenseSucceeds();
        client.setConfiguration(account());
        await("onSipStarted");
        // await returns the matched event text, which must list MAX_RATE=8000.
        assertTrue(await("onLog 4 settings committed:").contains(" MAX_RATE=8000"));
    }

    /** The codec the engine reports, from the committed codec settings. */
    private String codec() {
        return client.getStatistics("no-call").codecName;
    }

    private static StorageAndPrefsWrapper prefs() {
        return StorageAndPrefsWrapper.getInstance();
    }

    private ShadowAlarmManager alarms() {
        // The shadow of the service's own AlarmManager, where its wake alarms are scheduled.
        return shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
    }
}
