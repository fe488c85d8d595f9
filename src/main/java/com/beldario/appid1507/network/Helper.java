/*
 * Reads a Retrofit response body into a String through StringConverter and logs each step. A null
 * response, a missing body or a failed conversion all give null instead of an exception, though
 * the method is still declared to throw IOException.
 */
package com.beldario.appid1507.network;

import android.util.Log;

import java.io.IOException;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class Helper {

    static final String LOG_TAG = "Network Helper";

    public String getMyBodyString(Response response) throws IOException {

        String body = null;

        if (response != null) {

            Log.d(LOG_TAG, "response = " + response);

            try {
                StringConverter stringConverter = new StringConverter();
                Log.d(LOG_TAG, "stringConverter = " + stringConverter);
                TypedInput typedInput = response.getBody();
                Log.d(LOG_TAG, "typedInput = " + typedInput);
                if (typedInput != null) {
                    // The cast relies on StringConverter.fromBody producing a String for this
                    // body.
                    body = (String) stringConverter.fromBody(typedInput);
                    Log.d(LOG_TAG, "body = " + body);
                }
            } catch (ConversionException e) {
                Log.d(LOG_TAG, "ConversionException");
            }
        }
        return body;
    }

}
