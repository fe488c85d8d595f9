/*
 * Turns a Bing Locations JSON body into GeocodeResult items. It parses the text with Gson, walks
 * resourceSets[0].resources, and for each resource takes name as the address and point.coordinates
 * as the position. It returns null for a null, empty or malformed body. It returns an empty list
 * when an expected section is absent, so callers can tell no usable answer from no matches.
 */
package com.beldario.appid1507.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid1507.map_module.GeocodeResult;

import java.util.ArrayList;

public final class BingResultParser {

    final String LOG_TAG = "BingRequestListener";

    public BingResultParser() {

    }

    public ArrayList<GeocodeResult> parseBingAddress(final String body) {
        if (body == null || body.equals("")) return null;

        ArrayList<GeocodeResult> results = null;

        JsonObject json = null;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = null;

        try {
            // JsonSyntaxException covers malformed text; a body that parses to something other
            // than an object makes getAsJsonObject below throw IllegalStateException instead.
            jsonElement = jsonParser.parse(body);
        } catch (JsonSyntaxException e) {
            return null;
        }

        if (jsonElement != null) {
            json = jsonElement.getAsJsonObject();
            results = new ArrayList<GeocodeResult>();
        } else return null;

        if (json != null) {
            Log.d(LOG_TAG, "json= " + json);

            // missing sections yield an empty list
            JsonArray resourceSets = json.getAsJsonArray("resourceSets");
            if (resourceSets == null || resourceSets.size() <= 0) return results;

            // Only the first resource set is read; any later sets are ignored.
            JsonObject resourceSet = resourceSets.get(0).getAsJsonObject();
            if (resourceSet == null) return results;

            JsonArray resources = resourceSet.getAsJsonArray("resources");
            if (resources == null || resources.size() <= 0) return results;

            results = new ArrayList<GeocodeResult>();

            for (int i = 0; i < resources.size(); i++) {
                JsonObject resource = resources.get(i).getAsJsonObject();
                GeocodeResult result = new GeocodeResult();

                // name is read without a presence check, so each resource has to carry it for the
                // loop to continue.
                String address = resource.get("name").getAsString();
                result.setAddress(address);

                JsonObject point = resource.getAsJsonObject("point");
                if (point != null) {
                    JsonArray coordinates = point.getAsJsonArray("coordinates");
                    // At least two entries are needed. Index 0 becomes latitude and index 1
                    // longitude, so [47.6, -122.3] gives latitude 47.6 and longitude -122.3. With
                    // fewer entries the result keeps only its address.
                    if (coordinates != null && coordinates.size() > 1) {
                        double latitude = coordinates.get(0).getAsDouble();
                        double longitude = coordinates.get(1).getAsDouble();
                        result.setLatitude(latitude);
                        result.setLongitude(longitude);
                    }
                }

                // Results are appended in the order the resources appear in the response.
                results.add(result);

            }
        }
        return results;
    }
}
