/*
 * Turns a Yandex geocoder JSON body into GeocodeResult items. It parses with Gson and walks
 * response.GeoObjectCollection.featureMember. For each member it reads the GeoObject's
 * GeocoderMetaData text as the address and its Point.pos string as coordinates. A null, empty or
 * malformed body gives null, while a missing section gives an empty list. The pos text is split by
 * hand at spaces and each half is parsed on its own, and any half that fails to parse is left at
 * 0.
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

public class YandexResultParser {

    final String LOG_TAG = "YandexResultParser";

    public YandexResultParser() {

    }

    public ArrayList<GeocodeResult> parseYandexAddress(final String body) {
        if (body == null || body.equals("")) return null;

        ArrayList<GeocodeResult> results = null;

        JsonObject json = null;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = null;

        try {
            // JsonSyntaxException covers malformed text; a body that parses to a non-object makes
            // getAsJsonObject below throw IllegalStateException.
            jsonElement = jsonParser.parse(body);
        } catch (JsonSyntaxException e) {
            return null;
        }

        if (jsonElement != null) {
            json = jsonElement.getAsJsonObject();
            // Creating the list here means the early returns below hand back an empty list rather
            // than null.
            results = new ArrayList<GeocodeResult>();
        } else return null;

        if (json != null) {
            Log.d(LOG_TAG, "json= " + json);

            // missing sections yield an empty list
            JsonObject response = json.getAsJsonObject("response");
            if (response == null) return results;

            JsonObject collection = response.getAsJsonObject("GeoObjectCollection");
            if (collection == null) return results;

            JsonArray featureMembers = collection.getAsJsonArray("featureMember");
            if (featureMembers == null) return results;

            results = new ArrayList<GeocodeResult>();

            for (int i = 0; i < featureMembers.size(); i++) {
                JsonObject featureMember = featureMembers.get(i).getAsJsonObject();
                if (featureMember == null) continue;

                // GeoObject, metaDataProperty and GeocoderMetaData are fetched with get() and no
                // presence check, so each must exist in a member for it to be read.
                JsonObject geoObject = featureMember.get("GeoObject").getAsJsonObject();
                if (geoObject == null) continue;

                // One result is made for every member that has a GeoObject, even when its address
                // or point is missing, so those fields may stay unset.
                GeocodeResult result = new GeocodeResult();

                JsonObject metaData = geoObject.get("metaDataProperty").getAsJsonObject();
                if (metaData != null) {
                    metaData = metaData.get("GeocoderMetaData").getAsJsonObject();
                    if (metaData != null) {
                        String address = metaData.get("text").getAsString();
                        result.setAddress(address);
                    }
                }

                JsonObject point = geoObject.getAsJsonObject("Point");
                if (point != null) {
                    String coords = point.get("pos").getAsString();
                    if (coords != null) {
                        // "pos" holds longitude and latitude separated by a space
                        String longitudeString = "";
                        String latitudeString = "";
                        // The first space switches reading to latitude, and later spaces only keep
                        // it there. Every non-space character before the first space goes to
                        // longitude and every one after goes to latitude. So "37.61 55.75" gives
                        // longitude "37.61" and latitude "55.75", and two spaces between the
                        // numbers give the same split.
                        boolean readingLongitude = true;
                        for (int k = 0; k < coords.length(); k++) {
                            char let = coords.charAt(k);
                            if (let != ' ') {
                                if (!readingLongitude) {
                                    latitudeString += let;
                                } else {
                                    longitudeString += let;
                                }
                            } else readingLongitude = false;
                        }
                        Log.d(LOG_TAG, "longitudeString= " + longitudeString);
                        Log.d(LOG_TAG, "latitudeString= " + latitudeString);

                        // An empty or unparsable string leaves the value at 0. For example, pos
                        // "37.61" has no space, so latitude stays "" and becomes 0 while longitude
                        // parses to 37.61.
                        double latitude = 0;
                        try {
                            latitude = Double.parseDouble(latitudeString);
                        } catch (NumberFormatException nfe) {

                        }

                        double longitude = 0;
                        try {
                            longitude = Double.parseDouble(longitudeString);
                        } catch (NumberFormatException nfe) {

                        }
                        // Latitude comes from the second token and longitude from the first, the
                        // reverse of their order in the text.
                        result.setLatitude(latitude);
                        result.setLongitude(longitude);
                    }
                }
                // Results keep the order of the feature members in the response.
                results.add(result);
            }
        }
        return results;
    }
}
