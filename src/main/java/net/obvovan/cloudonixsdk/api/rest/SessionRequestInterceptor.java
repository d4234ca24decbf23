/*
 * Passes every request through the chain untouched and returns the chain's response, so adding it
 * changes neither requests nor responses.
 */
package net.obvovan.cloudonixsdk.api.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor of the REST client. Each request is passed on unchanged.
 */
public class SessionRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
