package net.obvovan.cloudonixsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver.LicensingState;
import net.obvovan.cloudonixsdk.nativeif.NativeInterface;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.Utils;

import org.junit.After;
import org.junit.Test;

/**
 * Licence success: helpers started, licence handling, the device configuration request to
 * devices.voice.sdkhost.example (served here on 127.0.0.1:443 with the build's test key store, which
 * the test JVM trusts) mapped into the engine; the request rules of LicenseManager.handleLicense and
 * Utils.compareVersions.
 */
public class LicenseSuccessTest extends SdkTestBase {
    /**
     * The speaker path's settings; CONFIGURED shows them reaching the engine, with max_volume
     * printed to two decimals.
     */
    private static final String SPEAKER = "{\"aec\":true,\"agc\":false,\"ns\":true,\"max_volume\":7}";
    /**
     * Different values for every other path, so CONFIGURED can only match the speaker entry.
     */
    private static final String OTHER = "{\"aec\":false,\"agc\":true,\"ns\":false,\"max_volume\":3}";
    private static final String CONFIGURED = "onLog 4 audio engine webrtc, speaker aec=1 agc=0 ns=1 maxVolume=7.00";

    /**
     * Filled on the server's thread and drained by the test; the blocking queue lets nextRequest
     * wait across threads.
     */
    private final BlockingQueue<JsonObject> requests = new LinkedBlockingQueue<>();
    private HttpsServer server;
    private StorageAndPrefsWrapper prefs;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * recheck is a millisecond timestamp. In the rule test, a value in the past counts as due, and
     * currentTimeMillis()+3600000, one hour ahead, counts as fresh.
     */
    private static String configurations(long recheck) {
        return "{\"recheck\":" + recheck + ",\"audio_engine\":\"webrtc\",\"audio_path\":{\"bluetooth\":" + OTHER
                + ",\"headset\":" + OTHER + ",\"earpiece\":" + OTHER + ",\"speaker\":" + SPEAKER + "}}";
    }

    /** Binds (its certificate request fails: nothing listens yet), then serves configurations on port 443. */
    private void bindThenServe(String answer) throws Exception {
        startAndBind();
        // The failed certificate request is awaited before the server exists, so the server only
        // ever sees configuration requests.
        await("onLicense LICENSING_KEY_REVOKED_ERROR");
        prefs = StorageAndPrefsWrapper.getInstance();
        // A backlog of 0 lets the system choose its default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        // Every request body is parsed and queued, and the same answer is returned with status 200
        // and its exact length.
        server.createContext("/configuration", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            requests.add(JsonParser.parseString(body).getAsJsonObject());
            byte[] out = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    private JsonObject nextRequest() throws InterruptedException {
        // Waits up to 15 seconds for the request from the other thread; null means none arrived.
        JsonObject request = requests.poll(15, TimeUnit.SECONDS);
        assertNotNull("no configuration request", request);
        return request;
    }

    @Test
    public void licenceSuccessStartsHelpersAndConfiguresTheEngine() throws Exception {
        String answer = configurations(0);
        bindThenServe(answer);
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        Intent headset = new Intent(AudioManager.ACTION_HEADSET_PLUG);
        assertFalse(shadowOf(app).hasReceiverForIntent(phoneState));

        // The helper receivers are absent before this and registered only once the licence
        // succeeds.
        service.onLicense(LicensingState.LICENSING_SUCCESS, "{\"id\":\"trial-7\",\"trial\":true}");
        await("onLicense LICENSING_SUCCESS Success");
        assertTrue(shadowOf(app).hasReceiverForIntent(phoneState));
        assertTrue(shadowOf(app).hasReceiverForIntent(connectivity));
        assertTrue(shadowOf(app).hasReceiverForIntent(headset));

        JsonObject request = nextRequest();
        assertEquals("trial-7", request.get("id").getAsString());
        assertTrue(request.get("trial").getAsBoolean());
        // Besides the licence id and trial flag, the request carries the engine's SDK version and
        // the device manufacturer and model.
        assertEquals(NativeInterface.getInstance().getSdkVersion(), request.get("sdk_version").getAsString());
        assertEquals(Build.MANUFACTURER, request.get("manufacturer").getAsString());
        assertEquals(Build.MODEL, request.get("model").getAsString());
        assertEquals(CONFIGURED, await("onLog 4 audio engine"));
        // The raw answer is cached under sdk_audio_configurations.
        assertEquals(answer, prefs.getString("sdk_audio_configurations"));
    }

    /** Sets the cached configurations and stored SDK version (null: none), then handles a licence. */
    private void handle(String id, boolean trial, String cached, String storedVersion) {
        // Cleared so that await(CONFIGURED) in assertRequested matches only this licence's result.
        synchronized (events) {
            events.clear();
        }
        prefs.removeKey("sdk_audio_configurations");
        prefs.removeKey("sdk_version");
        if (cached != null) {
            prefs.putString("sdk_audio_configurations", cached);
        }
        if (storedVersion != null) {
            prefs.putString("sdk_version", storedVersion);
        }
        service.handleLicense("{\"id\":\"" + id + "\",\"trial\":" + trial + "}");
    }

    /** The next request is id's, and its answer reached the engine. */
    private void assertRequested(String id) throws Exception {
        assertEquals(id, nextRequest().get("id").getAsString());
        await(CONFIGURED);
    }

    // Licences that must not ask go first: a request of theirs would arrive before the next expected one.
    @Test
    public void configurationRequestRules() throws Exception {
        bindThenServe(configurations(0));
        String version = NativeInterface.getInstance().getSdkVersion();
        String fresh = configurations(System.currentTimeMillis() + 3600000);
        // A fresh cache with a matching version asks nothing, and neither does a matching version
        // with no cache; a trial asks even with a fresh cache and a matching version.
        handle("cached-fresh", false, fresh, version);
        handle("same-version", false, null, version);
        handle("trial", true, fresh, version);
        assertRequested("trial");
        // A recheck time in the past makes the cached configuration due, so it asks.
        handle("cached-due", false, configurations(System.currentTimeMillis() - 1000), version);
        assertRequested("cached-due");
        // An older stored version asks and is replaced by the current version; a missing version
        // does the same.
        handle("older-version", false, null, "0.9.9");
        assertEquals(version, prefs.getString("sdk_version"));
        assertRequested("older-version");
        handle("no-version", false, null, null);
        assertEquals(version, prefs.getString("sdk_version"));
        assertRequested("no-version");
    }

    @Test
    public void compareVersionsIsNumericAndMorePartsIsGreater() {
        // Parts compare as numbers, so 10 beats 9; when the shared parts are equal the longer
        // version is greater, even if the extra part is 0.
        assertEquals(0, Utils.compareVersions("1.2.0", "1.2.0"));
        assertEquals(1, Utils.compareVersions("1.2.10", "1.2.9"));
        assertEquals(-1, Utils.compareVersions("1.2.9", "1.2.10"));
        assertEquals(-1, Utils.compareVersions("1.2", "1.2.0"));
        assertEquals(1, Utils.compareVersions("1.2.0", "1.2"));
    }
}
