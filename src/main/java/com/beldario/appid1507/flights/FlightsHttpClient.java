/*
 * Makes Retrofit's URL-connection client open each HttpURLConnection through an OkUrlFactory built
 * once from an OkHttpClient. The no-argument constructor supplies a client from createClient,
 * while the other constructor takes any configured OkHttpClient. openConnection only turns the
 * request URL string into a URL and asks the factory to open it.
 */
package com.beldario.appid1507.flights;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

/**
 * Retrofit client that opens its connections through OkHttp with 6 second timeouts.
 */
public class FlightsHttpClient extends UrlConnectionClient {
    private final OkUrlFactory urlFactory;

    public FlightsHttpClient() {
        this(createClient());
    }

    public FlightsHttpClient(OkHttpClient client) {

        this.urlFactory = new OkUrlFactory(client);
    }

    private static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(6000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(6000L, TimeUnit.MILLISECONDS);
        return client;
    }

    @Override protected HttpURLConnection openConnection(Request request) throws IOException {
        return urlFactory.open(new URL(request.getUrl()));
    }
}
