/*
 * Sends JSON POST requests asynchronously with OkHttp and reports results through callbacks.
 * sendRequest serializes any BaseRequest with Gson and posts it to a path under RestApi.serverUrl.
 * createRegistrationFreeSession chains two requests. It first posts the password to obtain a
 * bearer token, and only from inside that response does it post the callee number, with the token
 * as the Authorization header, to start an outgoing call. Failures at either step and a missing
 * token reach the caller's onFailure; a successful dialing response reaches onSuccess.
 */
package net.obvovan.cloudonixsdk.api.rest;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeDialingResponse;
import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeSessionRequest;
import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeTokenRequest;
import net.obvovan.cloudonixsdk.api.rest.registration_free_dialing.RegistrationFreeTokenResponse;
import net.obvovan.cloudonixsdk.api.rest.requests.BaseRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestClient {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Builds a fresh client on every call, each carrying the session interceptor and 30-second
     * connect, read and write timeouts.
     */
    private static OkHttpClient getRestClient(){

        return new OkHttpClient.Builder()
                // Intercept the ongoing network request
                .addNetworkInterceptor(new SessionRequestInterceptor())
                // Set connection timeouts
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .build();

    }
    /**
     * Generic method to send a request to a server.
     *
     * @param url            endpoint like /registration
     * @param baseRequestObj data before serialize to JSON
     * @param callback       response to REST
     */
    public static void sendRequest(String url, BaseRequest baseRequestObj, Callback callback) {
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(baseRequestObj));
        Request request = new Request.Builder()
                .url(RestApi.serverUrl.concat(url))
                .post(body)
                .build();
        // enqueue returns at once; the callback later runs on an OkHttp worker thread, not the
        // caller's thread.
        getRestClient().newCall(request).enqueue(callback);
    }

    /**
     * Initiate call to a dial string as the specified number. This should avoid the need to register the caller
     * (when possible).
     *
     * @param calleeNumber Number to call.
     * @param callerNumber Caller number.
     * @param password Subscriber ref password.
     * @param domain Subscriber domain.
     * @param callback Receives the dialing response or the failure.
     */
    public static void createRegistrationFreeSession(String calleeNumber, String callerNumber, String password,
                                                     String domain, RegistrationFreeSessionCallback callback) {
        BaseRequest request = new RegistrationFreeTokenRequest(password);
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(request));
        Request requestBody = new Request.Builder()
                .url("https://api.sdk-vendor.example/auth/subscribers/" + callerNumber + "@" + domain)
                .post(body)
                .build();
        getRestClient().newCall(requestBody).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure here ends the flow, and the dialing request is never sent.
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                RegistrationFreeTokenResponse tokenResponse;
                try {
                    // Unreadable JSON becomes null, so it falls into the same no-token check as an
                    // empty reply.
                    tokenResponse = new Gson().fromJson(response.body().string(),
                            RegistrationFreeTokenResponse.class);
                } catch (JsonParseException e) {
                    tokenResponse = null;
                }
                // Without a bearer (an error status, an empty or unreadable answer) no call is placed.
                if (tokenResponse == null || TextUtils.isEmpty(tokenResponse.getBearer())) {
                    // The status is kept for diagnosis; for example, a 401 reply gives "No token:
                    // HTTP 401".
                    callback.onFailure(new IOException("No token: HTTP " + response.code()));
                    return;
                }
                BaseRequest request = new RegistrationFreeSessionRequest(calleeNumber);
                RequestBody body = RequestBody.create(JSON, new Gson().toJson(request));
                Request requestBody = new Request.Builder()
                        .url("https://api.sdk-vendor.example/calls/" + domain + "/outgoing/" + callerNumber)
                        .addHeader("Authorization", tokenResponse.getBearer())
                        .post(body)
                        .build();
                getRestClient().newCall(requestBody).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a 2xx reply is parsed; for example, a 404 reaches onFailure as
                        // "HTTP 404" without its body being read.
                        if (!response.isSuccessful()) {
                            callback.onFailure(new IOException("HTTP " + response.code()));
                            return;
                        }
                        // Return response
                        RegistrationFreeDialingResponse dialingResponse = new Gson().fromJson(response.body().string(),
                                RegistrationFreeDialingResponse.class);
                        callback.onSuccess(dialingResponse);
                    }
                });
            }
        });
    }

    /**
     * Results of createRegistrationFreeSession arrive here on an OkHttp worker thread, so touching
     * the UI from here needs a switch to the main thread.
     */
    public interface RegistrationFreeSessionCallback {
        void onSuccess(RegistrationFreeDialingResponse dialingResponse);
        void onFailure(IOException err);
    }
}
