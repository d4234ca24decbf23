/*
 * Covers the client's lifetime: the shared instance and its preferences, starting VoipService,
 * binding with its licence check, unbinding, stop, shutdown and destroy. Outcomes are checked
 * through recorded listener events and Robolectric shadows of the app and the service, which show
 * bound connections, registered receivers, started intents and foreground notifications. Some
 * platform steps that the shadows do not perform, such as onUnbind and onRebind, are called on the
 * service by hand in the order Android would use. The licence tests depend on the certificate
 * request failing, because nothing serves the licence host during these tests.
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver;
import net.obvovan.cloudonixsdk.nativeif.NativeInterface;
import net.obvovan.cloudonixsdk.nativeif.R;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.managers.CertificateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowService;

/**
 * The SDK client (instance, preferences, listeners, destroy), startService registering the service
 * with the engine, bind (licence check and its refusals, initialization notification, unbind), stop
 * and shutdown.
 */
public class ClientLifecycleTest extends SdkTestBase {

    @Test
    public void clientInstanceListenersAndDestroy() {
        // getInstance keeps the first instance, and a later licence key is ignored.
        CloudonixSDKClient first = CloudonixSDKClient.getInstance(LICENSE_KEY);
        assertSame(first, CloudonixSDKClient.getInstance("{\"id\":\"other\"}"));
        first.initPreferences(app);
        assertNotNull(StorageAndPrefsWrapper.getInstance());
        startAndBind();
        await("onLicense"); // the bind's own licence result comes first

        // Removed before stop, so the missing onSipStopped shows that removal works.
        client.removeEventsListener(recorder);
        client.stop();
        settle();
        assertFalse("a removed listener hears nothing", received("onSipStopped"));

        // Added back so that destroy's onSipStopped is heard; afterwards getInstance() without a
        // key returns null.
        client.addEventsListener(recorder);
        client.destroy();
        await("onSipStopped");
        assertNull(CloudonixSDKClient.getInstance());
    }

    @Test
    public void startServiceRegistersServiceWithEngine() {
        // Without APP_IS_ON (set by the client's startService) INITIALIZE registers nothing.
        Intent initialize = new Intent(app, VoipService.class).setAction(VoipService.INTENT_SERVICE_INITIALIZE);
        VoipService unregistered = Robolectric.buildService(VoipService.class, initialize).create().startCommand(0, 1).get();
        // Starting the engine fires onSipStarted, which must not reach a service started without
        // APP_IS_ON.
        NativeInterface.getInstance().start();
        settle();
        assertFalse(unregistered.isInitialized());

        client = CloudonixSDKClient.getInstance(LICENSE_KEY);
        client.initPreferences(app);
        // The started intent is taken from the shadow and delivered to a real service, because
        // Robolectric records startService without running it.
        client.startService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VoipService.INTENT_SERVICE_INITIALIZE, start.getAction());
        startServiceFrom(start);
        NativeInterface.getInstance().start();
        settle();
        assertTrue("engine's onSipStarted reached the service", service.isInitialized());
    }

    @Test
    public void bindSendsLicenceAndRefusalsReachListeners() throws Exception {
        startAndBind();
        // No stored certificate: the certificate request fails (nothing listens on 127.0.0.1:443).
        await("onLicense LICENSING_KEY_REVOKED_ERROR Error");
        // A revoked-key result clears APP_IS_ON; reading with a default of true makes a missing
        // key fail as well.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("APP_IS_ON", true));

        Intent callbacks = new Intent(CloudonixSDKClient.getPackagePreffix() + SipCallbacksReceiver.INTENT_EVENT_CALLBACK);
        client.bind(app); // bound already: the callbacks receiver stays registered once
        assertEquals(1, shadowOf(app).getReceiversForIntent(callbacks).size());
        // unbind must drop both the service connection and the callbacks receiver.
        client.unbind();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(callbacks));
        // Android's part: the last client of the intent left; the same intent bound again is not
        // handed to onBind, but to onRebind if onUnbind asked for it.
        Intent intent = new Intent(app, VoipService.class).setAction(VoipService.INTENT_SERVICE_INITIALIZE);
        // Its result decides below whether onRebind is called, as the platform would decide.
        boolean rebind = service.onUnbind(intent);

        // A stored certificate: the next connection hands a License to the engine, which refuses it.
        CertificateManager.getInstance(app).writeCertificate(trustedCertificate());
        client.bind(app);
        if (rebind) {
            service.onRebind(intent);
        }
        await("onLicense LICENSING_INVALID_KEY_ERROR Error");
    }

    // Offline, bind does not bind the service, and unbind has nothing to unbind (Android would throw).
    @Test
    public void unbindAfterAnOfflineBind() {
        // With no active network, the client treats the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client = CloudonixSDKClient.getInstance(LICENSE_KEY);
        client.bind(app);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // A call to unbindService would now throw, so unbind returning normally shows it made no
        // such call.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        client.unbind();
    }

    @Test
    public void initializationNotificationUntilSipStarts() {
        // The icon and title go into default preferences before the service starts, so its
        // initialization notification uses them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(VoipService.INITIALIZATION_ICON_KEY, R.drawable.sip_initializing)
                .putString(VoipService.INITIALIZATION_CONTENT_TITLE_KEY, "Getting ready")
                .commit();
        startAndBind();
        assertFalse(client.isInitialized());
        ShadowService shadow = shadowOf(service);
        // Until SIP starts, the service runs in the foreground with notification id 2 and the
        // stored title.
        assertEquals(2, shadow.getLastForegroundNotificationId());
        assertEquals("Getting ready", String.valueOf(
                shadow.getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));

        licenseSucceeds();
        client.setConfiguration(account());
        await("onSipStarted");
        assertTrue(client.isInitialized());
        // The foreground state ends once SIP has started.
        assertTrue(shadow.isForegroundStopped());
    }

    @Test
    public void stopAndShutdownReachListeners() {
        sipStarted();

        client.stop();
        await("onSipStopped");
        assertFalse(client.isInitialized());

        // onSipStopped lets setConfiguration start SIP again.
        client.setConfiguration(account());
        settle();
        assertTrue(client.isInitialized());
        client.shutdown();
        settle();
        // Counted across the test: one onSipStopped from stop and one from shutdown.
        assertEquals(2, events.stream().filter(e -> e.equals("onSipStopped")).count());
        assertFalse(client.isInitialized());
    }

    /**
     * Takes the first issuer accepted by the JVM's default trust store, so the stored certificate
     * is one the test JVM trusts; an empty store throws.
     */
    private static X509Certificate trustedCertificate() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];
    }
}
