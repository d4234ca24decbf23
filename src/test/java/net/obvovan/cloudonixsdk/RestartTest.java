/*
 * Exercises the SDK's restart paths on top of the state that SdkTestBase builds, judging each
 * outcome by the events the recording listener collected. First, the repeating wake alarm is fired
 * by hand while the running-services list is faked: it either refreshes the registration or
 * launches VoipStarterActivity. Second, a reboot is simulated by clearing process-wide state but
 * keeping preferences. The starter then starts and binds the service and waits for the licence,
 * until the stored account registers again. Third, the starter's one-at-a-time rule and its wake
 * lock release are checked.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.Collections;

import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.managers.VoipStarterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The wake alarm and auto restart (setWakeupTime, setAutoRestart, SipAlarmTimer refreshes the
 * registration or starts the starter) and the boot restart (the starter starts and binds the
 * service, which registers the stored account again; SIP started releases the starter).
 */
public class RestartTest extends SdkTestBase {
    /**
     * Registration result prefix; counting it tells how many registrations reached the app, one of
     * them from registered().
     */
    private static final String REGISTERED = "onRegisterState REGISTRATION_SUCCESS";

    @Test
    public void wakeAlarmRefreshesRegistrationOrStartsTheStarter() {
        registered();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        client.setWakeupTime(30);
        // The test passed 30 and the alarm repeats every 30000 ms, so setWakeupTime takes seconds
        // and schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(30000, alarm.interval);

        // With VoipService listed as running, a firing registers again: the count rises from the
        // single registration of registered() to 2.
        voipRunning(true);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        assertEquals(2, count(REGISTERED));

        // With auto restart off and the service still running, a firing adds no registration, so
        // the count stays at 2.
        client.setAutoRestart(false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        assertEquals(2, count(REGISTERED));

        // Once the service is no longer listed, the firing launches the starter, even though auto
        // restart was turned off above.
        voipRunning(false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        assertEquals(VoipStarterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterBootTheStoredAccountRegistersAgain() throws Exception {
        registered(); // an earlier run stored the account and the licence
        // The old process's listener and receiver are detached before their singletons are
        // cleared; otherwise the old receiver would stay registered with the application beside
        // the new one.
        client.removeEventsListener(recorder);
        app.unregisterReceiver(SipCallbacksReceiver.getInstance());
        resetProcess(); // a new process: the preferences stay
        shadowOf(app).clearStartedServices(); // Robolectric lists the earlier bindService intent too
        events.clear();

        // The boot broadcast must lead to the starter activity, which is checked next.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        Intent starter = shadowOf(app).getNextStartedActivity();
        assertEquals(VoipStarterActivity.class.getName(), starter.getComponent().getClassName());
        ActivityController<VoipStarterActivity> activity = Robolectric.buildActivity(VoipStarterActivity.class, starter).create();
        // The no-argument getInstance returns the client of the new process, so the listener is
        // attached to that client rather than to the old one.
        client = CloudonixSDKClient.getInstance();
        client.addEventsListener(recorder);
        Intent start = shadowOf(app).getNextStartedService();
        startServiceFrom(start);
        // The starter's bind only connects if a binder is registered for the VoipService
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), service.onBind(start));
        // The starter polls for the running service, so it must be listed as running before the
        // looper advances.
        voipRunning(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the starter's next poll binds
        await("onLicense LICENSING_KEY_REVOKED_ERROR"); // the starter's bind: its own licence result first
        // The starter stays open until SIP has started.
        assertFalse(activity.get().isFinishing());
        // From here on the test makes no setConfiguration or registerAccount call, so the
        // registration that follows comes only from the stored account.
        licenseSucceeds();

        await("onLog 4 registered \"Alice\" <sip:alice@sip.example.com>");
        await(REGISTERED);
        assertTrue(activity.get().isFinishing());
        // The default is true, so a false result proves APP_IS_ON was written as false, not merely
        // left absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("APP_IS_ON", true));
    }

    // A second starter while one runs finishes at once; a starter destroyed early releases its wake lock.
    @Test
    public void onlyOneStarterRunsAndADestroyedOneReleases() {
        // Creating the first starter acquires the wake lock that the next lines inspect.
        ActivityController<VoipStarterActivity> first = Robolectric.buildActivity(VoipStarterActivity.class).create();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // A second starter, created while the first is running, finishes at once.
        assertTrue(Robolectric.buildActivity(VoipStarterActivity.class).create().get().isFinishing());

        first.destroy(); // e.g. a configuration change
        assertFalse(lock.isHeld());
        // A starter built after the destroy runs normally, so destroying the first one also reset
        // its running flag.
        assertFalse("a new starter runs", Robolectric.buildActivity(VoipStarterActivity.class).create().get().isFinishing());
    }

    /** What Utils.isVoipRunning reads: the running services. */
    private void voipRunning(boolean running) {
        // A RunningServiceInfo naming VoipService's component; passing false installs an empty
        // list instead.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, VoipService.class);
        shadowOf(app.getSystemService(ActivityManager.class))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }
}
