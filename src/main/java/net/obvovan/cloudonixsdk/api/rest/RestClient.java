/*
 * Sends JSON POST requests with OkHttp and runs a two-step registration-free dialing flow.
 * createRegistrationFreeSession first looks up an API base in DNS on a single background thread,
 * and the caller waits for that lookup. It then posts the password to an auth endpoint to get a
 * bearer, and posts the number to an outgoing-calls endpoint with that bearer. Every result or
 * error reaches the RegistrationFreeSessionCallback from OkHttp's asynchronous callbacks, not from
 * the calling thread.
 */
package net.obvovan.cloudonixsdk.api.rest;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeDialingResponse;
import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeCallData;
import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeTokenRequest;
import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeTokenResponse;
import net.obvovan.cloudonixsdk.api.rest.requests.BaseRequest;
import net.obvovan.cloudonixsdk.utils.managers.ConnectivityManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

public class RestClient {


    /**
     * Registration Free Dialing Session Callback interface
     */
    public interface RegistrationFreeSessionCallback {
        /**
         * An API request has successfully returned the provided dialing response
         *
         * @param dialingResponse
         *         An instance of the received dialing response
         */
        void onSuccess(RegistrationFreeDialingResponse dialingResponse);

        /**
         * An API request has failed with the given error
         *
         * @param error
         *         The error causing the request to fail
         */
        void onFailure(IOException error);
    }

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String DEFAULT_BASE_API_URL = "https://api.playground.sdkhost.example";
    public static final String TAG = RestClient.class.getSimpleName();

    /**
     * A new client is built on each call, with 30-second connect, read and write timeouts;
     * SessionRequestInterceptor is a network interceptor, so it runs once per network attempt,
     * such as each redirect.
     */
    private static OkHttpClient getRestClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(getLogLevel()))
                .addNetworkInterceptor(new SessionRequestInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private static HttpLoggingInterceptor.Level getLogLevel()
    {
        // NONE keeps the logging interceptor silent, so request bodies, including the posted
        // password, are not written to the log.
        return HttpLoggingInterceptor.Level.NONE;
    }

    public static void sendRequest(String call, BaseRequest data, Callback callback) {
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(data));
        Request request = new Request.Builder()
                .url("https://devices.voice.sdkhost.example".concat(call))
                .post(requestBody)
                .build();
        getRestClient().newCall(request).enqueue(callback);
    }

    /**
     * One thread serializes all DNS lookups from every session request in the process.
     */
    private static ExecutorService dnsResolver = Executors.newSingleThreadExecutor();

    public static void createRegistrationFreeSession(String number, String caller, String pass, String domain, RegistrationFreeSessionCallback callback) {
        String apiBase = getCloudonixAPI(domain);
        // The password is posted to this base: always over TLS, also where the record names plain http.
        if (!apiBase.startsWith("https://")) {
            apiBase = "https://" + apiBase.replaceFirst("^http://", "");
        }

        // The anonymous callbacks can only capture effectively final locals, and apiBase is
        // reassigned above.
        String finalApiBase = apiBase;
        BaseRequest tokenRequest = new RegistrationFreeTokenRequest(pass);
        RequestBody tokenRequestBody = RequestBody.create(JSON, new Gson().toJson(tokenRequest));
        Request tokenAuthRequest = new Request.Builder()
                .url(finalApiBase + "/auth/subscribers/" + caller + "@" + domain)
                .post(tokenRequestBody)
                .build();

        RestClient.getRestClient().newCall(tokenAuthRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                RegistrationFreeTokenResponse tokenResponse;
                try {
                    // string() reads the whole body and closes it; Gson returns null for an empty
                    // body.
                    tokenResponse = new Gson().fromJson(response.body().string(), RegistrationFreeTokenResponse.class);
                } catch (JsonParseException e) {
                    tokenResponse = null;
                }
                // An empty or unreadable answer (as an error status may bring) fails like an empty bearer.
                if (tokenResponse == null || TextUtils.isEmpty(tokenResponse.getBearer())) {
                    // With no parsable body, only the status is reported, for example "HTTP 401";
                    // otherwise the server's message is passed on.
                    callback.onFailure(new IOException(tokenResponse == null ? "HTTP " + response.code() : tokenResponse.getMessage()));
                    return;
                }

                BaseRequest sessionRequest = new RegistrationFreeCallData(number);
                RequestBody sessionRequestBody = RequestBody.create(RestClient.JSON, new Gson().toJson(sessionRequest));
                Request dialingRequest = new Request.Builder()
                        .url(finalApiBase + "/calls/" + domain + "/outgoing/" + caller)
                        .addHeader("Authorization", tokenResponse.getBearer())
                        .post(sessionRequestBody)
                        .build();

                RestClient.getRestClient().newCall(dialingRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // Any non-2xx status, for example 500, is reported as "HTTP 500" and
                            // the body is not read.
                            callback.onFailure(new IOException("HTTP " + response.code()));
                            return;
                        }
                        final RegistrationFreeDialingResponse dialingResponse = new Gson().fromJson(response.body().string(), RegistrationFreeDialingResponse.class);
                        callback.onSuccess(dialingResponse);
                    }
                });
            }
        });
    }

    // Resolves the API base URL from the "_api." TXT record of the domain, preferring an IPv4 DNS server
    @TargetApi(Build.VERSION_CODES.N)
    private static String getCloudonixAPI(String domain) {
        try {
            // get() blocks until the lookup finishes; a failed lookup, an interruption or any
            // thrown error lands in the catch below and yields the default base.
            return dnsResolver.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    Lookup lookup = new Lookup("_api." + domain, Type.TXT);
                    InetAddress selectedAdd = null;

                    // Without a server list, SimpleResolver keeps its own default server.
                    List<InetAddress> servers = ConnectivityManager.getInstance().getDnsServers();
                    SimpleResolver resolver = new SimpleResolver();
                    if (Objects.nonNull(servers)) {
                        // The first IPv4 server wins; [v6a, v4b] picks v4b, while [v6a, v6b] falls
                        // back to the first entry, v6a.
                        for (InetAddress add : servers) {
                            if (add instanceof Inet4Address) {
                                selectedAdd = add;
                                break;
                            } else {
                                selectedAdd = servers.get(0);
                            }
                        }
                        resolver.setAddress(selectedAdd);
                    }
                    lookup.setResolver(resolver);

                    // run() returns null when the lookup fails; iterating null then throws, and
                    // the outer catch returns the default.
                    Record[] records = lookup.run();
                    for (Record rec : records) {
                        if (rec instanceof TXTRecord) {
                            TXTRecord txt = (TXTRecord) rec;
                            return (String) (txt.getStrings().get(0));
                        }
                    }
                    // Reached when the answer holds no TXT record.
                    return DEFAULT_BASE_API_URL;
                }
            }).get();
        } catch (Exception e) {
            return DEFAULT_BASE_API_URL;
        }
    }
}
