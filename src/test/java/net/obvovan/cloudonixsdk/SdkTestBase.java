/*
 * Base of the SDK tests. Before each test, resetProcess nulls the SDK's singletons and static
 * fields by reflection, as if the process were new. The helpers then bring the SDK up step by
 * step: startAndBind, licenseSucceeds, sipStarted, registered. Each step awaits the event its
 * action produces. The proxy turns every listener call into a string in events, guarded by that
 * list's lock. settle alternates engine steps (RemoteParty.step) with runs of the main and media
 * loopers. await repeats settle until an event with the given prefix is recorded or 15 seconds
 * pass. count, received and states query the same list.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.api.models.RegistrationData;
import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver;
import net.obvovan.cloudonixsdk.nativeif.NativeInterface;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.managers.CertificateManager;
import net.obvovan.cloudonixsdk.utils.managers.ConnectivityManager;
import net.obvovan.cloudonixsdk.utils.managers.DialerBluetoothManager;
import net.obvovan.cloudonixsdk.utils.managers.DialerMediaManager;
import net.obvovan.cloudonixsdk.utils.managers.GSMCallReceiver;
import net.obvovan.cloudonixsdk.utils.managers.LicenseManager;
import net.obvovan.cloudonixsdk.utils.managers.SipAlarmTimer;
import net.obvovan.cloudonixsdk.utils.managers.VoipStarterActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import sipsdk.RemoteParty;

/**
 * Plays Android's and an app's part around the SDK: the SDK client, the real VoipService started and
 * bound as Android would, NativeInterface on the engine stand-in, and a listener that records every
 * event that reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The same key is given to the client at startAndBind and to the service's onLicense in
     * licenseSucceeds.
     */
    protected static final String LICENSE_KEY = "{\"id\":\"lic-1\",\"email\":\"dev@example.com\",\"trial\":false}";

    protected Application app;
    protected CloudonixSDKClient client;
    protected ServiceController<VoipService> controller;
    protected VoipService service;
    /**
     * Written by the proxy and read by the query helpers, always while holding its own lock, since
     * listener calls may arrive from threads other than the test's.
     */
    protected final List<String> events = new ArrayList<>();

    /** Records each listener call as "method arg arg ...". */
    protected final IVoIPObserver recorder = (IVoIPObserver) Proxy.newProxyInstance(
            IVoIPObserver.class.getClassLoader(), new Class<?>[]{IVoIPObserver.class}, (proxy, method, args) -> {
                // Object methods are answered here so the proxy can be added to and removed from
                // the SDK's listener collections: equals is identity, hashCode is the identity
                // hash, and toString is "recorder".
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "recorder";
                }
                synchronized (events) {
                    // The method name and its arguments are joined with spaces, for example
                    // "onRegisterState REGISTRATION_ERROR_UNKNOWN -1"; a call with no arguments
                    // records its name alone, such as "onSipStarted".
                    events.add(method.getName() + (args == null ? "" : " " + Arrays.stream(args)
                            .map(String::valueOf).collect(Collectors.joining(" "))));
                }
                return null;
            });

    /** Singletons and process-wide state of the SDK start afresh in each test, as in a new process. */
    @Before
    public void resetProcess() throws Exception {
        // Each name must match a declared static field exactly; a renamed field throws
        // NoSuchFieldException and fails every test during setup.
        clear(CloudonixSDKClient.class, "mInstance", "packageName", "mRestarting", "isReceiverRegistered");
        clear(SipCallbacksReceiver.class, "mInstance");
        clear(NativeInterface.class, "mInstance");
        clear(StorageAndPrefsWrapper.class, "mInstance");
        clear(LicenseManager.class, "mInstance");
        clear(CertificateManager.class, "mInstance");
        clear(ConnectivityManager.class, "mInstance");
        clear(DialerMediaManager.class, "mInstance", "routeChangeListener", "mFocusLostListener", "mAudioRoute");
        clear(DialerBluetoothManager.class, "mInstance");
        clear(GSMCallReceiver.class, "mInstance");
        clear(SipAlarmTimer.class, "timerInstance", "alarmManager", "mAlarmIntent", "mContext");
        clear(VoipStarterActivity.class, "mRunning");
        // A public static field put back to "dial" each time, so that a value set by one test does
        // not carry into the next.
        VoipService.SRV_SENSIYA_WATCH_TYPE = "dial";
        SDKLogger.setLogLevel(SDKLogger.LOG_LEVEL_OFF);
        // The application is taken only after the SDK's static state has been cleared.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only static fields are cleared, since set is given a null target: boolean becomes false, int
     * becomes 0, and any other type becomes null. A field of another primitive type, such as long,
     * would make set throw IllegalArgumentException.
     */
    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null);
        }
    }

    /** The app's part: client, listener, startService and bind; Android's part: starts and binds VoipService. */
    protected void startAndBind() {
        // The client is created with the key; later calls without a key return this instance.
        client = CloudonixSDKClient.getInstance(LICENSE_KEY);
        client.initPreferences(app);
        client.addEventsListener(recorder);
        client.startService(app);
        // Robolectric only records startService; the test takes that intent and builds the service
        // from it, as Android would.
        Intent start = shadowOf(app).getNextStartedService();
        startServiceFrom(start);
        bindService(start);
        // The bind's own licence result (the certificate request fails on an OkHttp thread) comes first:
        // two ordered broadcasts queued at once make Robolectric finish one of them twice.
        await("onLicense");
    }

    protected void startServiceFrom(Intent start) {
        // create followed by startCommand with flags 0 and start id 1 matches the first start of a
        // service.
        controller = Robolectric.buildService(VoipService.class, start).create().startCommand(0, 1);
        service = controller.get();
    }

    protected void bindService(Intent intent) {
        IBinder binder = service.onBind(intent);
        // Registers this binder for the VoipService component, so that the client's bindService
        // connects to the real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), binder);
        client.bind(app);
        // The connection callback and any events sent on bind run here.
        settle();
    }

    /** Passes the licence check the only way tests may: the test's own call of onLicense(LICENSING_SUCCESS). */
    protected void licenseSucceeds() {
        // The SDK version of this engine was stored by an earlier run, so no configuration request is due.
        StorageAndPrefsWrapper.getInstance().putString("sdk_version", NativeInterface.getInstance().getSdkVersion());
        // The success result is injected directly on the service; the await then confirms it
        // reached the listener.
        service.onLicense(IVoIPObserver.LicensingState.LICENSING_SUCCESS, LICENSE_KEY);
        await("onLicense LICENSING_SUCCESS");
    }

    protected static RegistrationData account() {
        RegistrationData account = new RegistrationData();
        account.setServerUrl("sip.example.com");
        account.setDomain("example.com");
        account.setUsername("alice");
        account.setPassword("secret");
        account.setDisplayName("Alice");
        account.setPort(5060);
        account.setTransportType(RegistrationData.TransportType.TRANSPORT_TYPE_UDP);
        return account;
    }

    /** Bound, licence passed, account set, SIP started. */
    protected void sipStarted() {
        // sipStarted builds on startAndBind and licenseSucceeds. setConfiguration is called only
        // after the licence has passed, and its effect is known once onSipStarted arrives.
        startAndBind();
        licenseSucceeds();
        client.setConfiguration(account());
        await("onSipStarted");
    }

    /** Licence passed, account configured and registered: the state most call jobs start from. */
    protected void registered() {
        sipStarted();
        // Registration is requested only once SIP has started; the step is done when the success
        // event is recorded.
        client.registerAccount();
        await("onRegisterState REGISTRATION_SUCCESS");
    }

    /** TLS of the tests' HTTPS servers: the build's key store for devices.voice.sdkhost.example, which the test JVM trusts. */
    protected static SSLContext serverTls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The file named by the javax.net.ssl.trustStore property is loaded as a PKCS12 key store.
        // The JVM also uses that file for trust, so the servers' key is trusted by the client
        // side.
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // No trust managers and no random source are given, so the defaults are used; the server
        // only needs to present its key.
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** Delivers the engine's events one at a time, running Android's main looper after each, until none is left. */
    protected void settle() {
        // Loopers run first, so that work the test queued is handled before any engine event is
        // delivered.
        idleLoopers();
        // step returns false once the engine's queue is empty. Because the loopers run after every
        // event, engine events queued by looper work are picked up too.
        while (RemoteParty.step()) {
            idleLoopers();
        }
    }

    /**
     * Runs the main looper, then DialerMediaManager's looper thread, paused, one task at a time with
     * the main looper after each: its audio route broadcasts must never be pending together with
     * another (Robolectric hands an ordered broadcast's result to the receiver on the sending thread,
     * so two at once make it finish one twice).
     */
    private static void idleLoopers() {
        // The main looper runs first, then the media looper one task at a time.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        ShadowPausedLooper media = mediaLooper();
        if (media != null) {
            // Paused, the media looper runs only when this method drives it, so its tasks cannot
            // overlap the main looper's.
            media.pause();
            while (!media.isIdle()) {
                media.runOneTask();
                // Running the main looper after every media task leaves at most one of its
                // broadcasts pending at any time.
                main.idle();
            }
        }
    }

    /** The looper of the current DialerMediaManager's thread, once that thread has prepared it. */
    private static ShadowPausedLooper mediaLooper() {
        try {
            Field field = DialerMediaManager.class.getDeclaredField("mLooper");
            field.setAccessible(true);
            // Robolectric lists a new looper a moment before it can control it.
            Field control = ShadowPausedLooper.class.getDeclaredField("looperControlService");
            control.setAccessible(true);
            // Without a DialerMediaManager instance the thread is null, so the loop is skipped and
            // null is returned.
            Thread thread = DialerMediaManager.getInstance() == null ? null
                    : (Thread) field.get(DialerMediaManager.getInstance());
            // The wait is capped at 5 s. If the thread ends first, the loop exits and null is
            // returned.
            long end = System.currentTimeMillis() + 5000;
            while (thread != null && thread.isAlive()) {
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    ShadowPausedLooper shadow = (ShadowPausedLooper) shadowOf(looper);
                    // A non-null control service means Robolectric can now drive this looper;
                    // before that, the looper is listed but cannot be paused.
                    if (looper.getThread() == thread && control.get(shadow) != null) {
                        return shadow;
                    }
                }
                if (System.currentTimeMillis() > end) {
                    fail("no looper on " + thread);
                }
                Thread.sleep(1);
            }
            return null;
        } catch (ReflectiveOperationException | InterruptedException e) {
            // Reflection and interrupt failures become test failures.
            throw new AssertionError(e);
        }
    }

    /** Waits (engine, main looper and other threads running) until an event starting with prefix arrived. */
    protected String await(String prefix) {
        // The deadline is 15 s. Each round settles the SDK, then scans events in arrival order and
        // returns the first match. An event recorded earlier also matches, which is why callers
        // clear events before waiting for one that recurs.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return event;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                // The failure message lists every event recorded so far, to show what arrived
                // instead.
                fail("no '" + prefix + "' among " + events);
            }
            try {
                // The 20 ms pause lets other threads, such as network callbacks, produce events
                // between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The call states the app heard for key, in order, without the CALL_STATE_ prefix. */
    protected List<String> states(String key) {
        synchronized (events) {
            // The call state is the third space-separated word: "onCallState k CALL_STATE_RINGING
            // ..." yields "RINGING".
            return events.stream().filter(e -> e.startsWith("onCallState " + key + " "))
                    .map(e -> e.split(" ")[2].substring("CALL_STATE_".length())).collect(Collectors.toList());
        }
    }

    /** How many events so far start with prefix. */
    protected long count(String prefix) {
        synchronized (events) {
            // Counts every match, including repeats; RestartTest relies on this to count
            // registrations.
            return events.stream().filter(e -> e.startsWith(prefix)).count();
        }
    }

    protected boolean received(String prefix) {
        synchronized (events) {
            // True if any recorded event starts with prefix; unlike await, it does not wait.
            return events.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }
}
