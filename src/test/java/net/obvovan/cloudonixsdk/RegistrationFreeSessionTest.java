package net.obvovan.cloudonixsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.obvovan.cloudonixsdk.api.rest.RestClient;
import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeDialingResponse;

import org.junit.After;
import org.junit.Test;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;

/**
 * The registration-free session: API base from the domain's _api. TXT record (asked of the
 * active network's DNS server, 127.0.0.1:53, answered here), token request, dialing request with the
 * bearer, always over TLS (the API is served here as devices.voice.sdkhost.example); the failure
 * paths (empty bearer or answer, error status, transport failures).
 */
public class RegistrationFreeSessionTest extends SdkTestBase {
    /**
     * Maps a query name without its trailing dot, such as "_api.example.com", to its TXT value.
     * The responder thread reads it while the test thread writes.
     */
    private final Map<String, String> txt = new ConcurrentHashMap<>();
    /**
     * The server's handler threads append to this list while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The volatile fields below are written by the test thread between sessions and read by the
     * server's handler threads.
     */
    private volatile String tokenAnswer = "{\"status\":true,\"bearer\":\"Bearer tok-1\"}";
    private volatile String dialingAnswer = "{\"token\":\"call-tok\",\"destination\":\"+15551234\"}";
    private volatile int tokenStatus = 200;
    private volatile int dialingStatus = 200;
    /**
     * When set, the handler closes dialing requests under /calls/ without sending any response.
     */
    private volatile boolean dropDialing;
    private DatagramSocket dns;
    private HttpsServer api;

    @After
    public void stopServers() {
        if (dns != null) {
            // Closing the socket makes the responder's receive throw, which ends its loop.
            dns.close();
        }
        if (api != null) {
            api.stop(0);
        }
    }

    /** Licence success starts the SDK's ConnectivityManager; the network's DNS server and the API run here. */
    private void setUpNetwork() throws Exception {
        startAndBind();
        // The certificate request finds nothing listening on 443; its result must not cross the licence's.
        await("onLicense LICENSING_KEY_REVOKED_ERROR");
        // Only after licence success does the SDK's ConnectivityManager exist, so the link
        // properties below can take effect.
        licenseSucceeds();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.setDnsServers(List.of(InetAddress.getByName("127.0.0.1")));
        for (Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).setLinkProperties(network, link);
        }
        dns = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
        Thread responder = new Thread(this::answerDns);
        // The responder thread is a daemon, so it cannot keep the JVM alive after the tests.
        responder.setDaemon(true);
        responder.start();
        // Port 0 picks a free port, and apiBase() reads the port actually bound.
        api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        api.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A missing Authorization header is recorded as "null", which is what the token
            // request shows.
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            if (dropDialing && path.startsWith("/calls/")) {
                exchange.close();
                return;
            }
            boolean auth = path.startsWith("/auth/");
            byte[] out = (auth ? tokenAnswer : dialingAnswer).getBytes(UTF_8);
            // A length of -1 tells HttpExchange there is no body, which is what an empty answer
            // sends.
            exchange.sendResponseHeaders(auth ? tokenStatus : dialingStatus, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        api.start();
    }

    /** Answers each TXT query with the value txt holds for the name (TTL 0: dnsjava's cache keeps nothing). */
    private void answerDns() {
        // 512 bytes is the classic limit for a DNS message over UDP.
        byte[] buffer = new byte[512];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                dns.receive(packet);
                // Only the received bytes are parsed, not the whole buffer.
                Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
                Record question = query.getQuestion();
                // The reply echoes the query's ID and question and sets QR, so the resolver
                // accepts it as the answer to its query.
                Message answer = new Message(query.getHeader().getID());
                answer.getHeader().setFlag(Flags.QR);
                answer.addRecord(question, Section.QUESTION);
                // toString(true) leaves out the trailing dot, so the name matches the keys that
                // session() stores.
                String value = txt.get(question.getName().toString(true));
                // A name with no entry gets an answer with no records.
                if (value != null) {
                    answer.addRecord(new TXTRecord(question.getName(), DClass.IN, 0, value), Section.ANSWER);
                }
                byte[] out = answer.toWire();
                dns.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException closed) {
                // The only way out of the loop is an IOException, such as the one from closing the
                // socket.
                return;
            }
        }
    }

    /** Creates a session for alice@domain to +15551234; returns the dialing response or the failure. */
    private Object session(String domain, String apiBase) throws Exception {
        // The API base is published as the TXT record of "_api." plus the domain.
        txt.put("_api." + domain, apiBase);
        CompletableFuture<Object> result = new CompletableFuture<>();
        RestClient.createRegistrationFreeSession("+15551234", "alice", "secret", domain,
                new RestClient.RegistrationFreeSessionCallback() {
                    @Override
                    public void onSuccess(RegistrationFreeDialingResponse dialingResponse) {
                        result.complete(dialingResponse);
                    }

                    @Override
                    public void onFailure(IOException error) {
                        result.complete(error);
                    }
                });
        // Waits up to 15 seconds; if neither callback runs by then, get throws and the test fails.
        return result.get(15, TimeUnit.SECONDS);
    }

    private String apiBase() {
        // The host name is joined with the port the server actually bound.
        return "devices.voice.sdkhost.example:" + api.getAddress().getPort();
    }

    // The record names plain http; the password still goes over TLS (the API here speaks nothing else).
    @Test
    public void sessionDialsWithTheBearerAtTheTxtApiBase() throws Exception {
        setUpNetwork();
        Object result = session("example.com", "http://" + apiBase());
        assertEquals("call-tok", ((RegistrationFreeDialingResponse) result).getToken());
        // The first request sends the password with no Authorization header. The second carries
        // the bearer from the token answer and the number as dnid.
        assertEquals(List.of("POST /auth/subscribers/alice@example.com null {\"password\":\"secret\"}",
                "POST /calls/example.com/outgoing/alice Bearer tok-1 {\"dnid\":\"+15551234\"}"), requests);
    }

    // An empty bearer fails with the answer's message and dials nothing (checked once the next case has run).
    @Test
    public void sessionFailsWithoutBearerOrTransport() throws Exception {
        setUpNetwork();
        tokenAnswer = "{\"status\":false,\"bearer\":\"\",\"message\":\"wrong password\"}";
        // With status false and an empty bearer, the answer's message becomes the IOException's
        // message.
        assertEquals("wrong password", ((IOException) session("nobearer.example.com", apiBase())).getMessage());

        // The token request finds nothing listening.
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a local port number with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(session("down.example.com", "http://127.0.0.1:" + closedPort) instanceof IOException);
        // Neither failure so far led to any further request: there is no dialing call for nobearer
        // and nothing at all for down.
        assertEquals(List.of("POST /auth/subscribers/alice@nobearer.example.com null {\"password\":\"secret\"}"), requests);

        // Error statuses without a body, or with one that is no JSON.
        tokenStatus = 500;
        tokenAnswer = "";
        // A 500 with no body fails as "HTTP 500".
        assertEquals("HTTP 500", ((IOException) session("broken.example.com", apiBase())).getMessage());
        tokenStatus = 503;
        tokenAnswer = "<html>busy</html>";
        // A 503 whose body is not JSON also fails with just its status.
        assertEquals("HTTP 503", ((IOException) session("busy.example.com", apiBase())).getMessage());

        // The dialing request is refused, then its connection is dropped.
        tokenStatus = 200;
        tokenAnswer = "{\"status\":true,\"bearer\":\"Bearer tok-2\"}";
        dialingStatus = 403;
        dialingAnswer = "{\"message\":\"not allowed\"}";
        // A refused dialing request fails with its status alone; the body's message is not used.
        assertEquals("HTTP 403", ((IOException) session("refused.example.com", apiBase())).getMessage());
        dropDialing = true;
        // Closing the dialing connection without a response also ends as an IOException.
        assertTrue(session("dropped.example.com", apiBase()) instanceof IOException);
    }
}
