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

    /**
     * Returns null for empty or unparsable input, an empty list when response, GeoObjectCollection
     * or featureMember is absent, and otherwise one result per member.
     */
    public ArrayList<GeocodeResult> parseYandexAddress(final String body) {
        if (body == null || body.equals("")) return null;

        ArrayList<GeocodeResult> results = null;

        JsonObject json = null;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = null;

        try {
            jsonElement = jsonParser.parse(body);
        } catch (JsonSyntaxException e) {
            return null;
        }

        if (jsonElement != null) {
            // This throws if the top-level JSON is not an object.
            json = jsonElement.getAsJsonObject();
            results = new ArrayList<GeocodeResult>();
        } else return null;

        if (json != null) {
            Log.d(LOG_TAG, "json= " + json);

            // missing sections yield an empty list
            JsonObject jsonObject1 = json.getAsJsonObject("response");
            if (jsonObject1 == null) return results;

            jsonObject1 = jsonObject1.getAsJsonObject("GeoObjectCollection");
            if (jsonObject1 == null) return results;

            JsonArray jsonArray1 = jsonObject1.getAsJsonArray("featureMember");
            if (jsonArray1 == null) return results;

            // A fresh list; the earlier returns hand back the empty one made above.
            results = new ArrayList<GeocodeResult>();

            for (int i = 0; i < jsonArray1.size(); i++) {
                JsonObject jsonObject2 = jsonArray1.get(i).getAsJsonObject();
                if (jsonObject2 == null) continue;

                JsonObject jsonObject3 = jsonObject2.get("GeoObject").getAsJsonObject();
                if (jsonObject3 == null) continue;

                // The result is added even when its address or position cannot be read.
                GeocodeResult result = new GeocodeResult();

                // The address text sits at GeoObject.metaDataProperty.GeocoderMetaData.text.
                JsonObject jsonObject4 = jsonObject3.get("metaDataProperty").getAsJsonObject();
                if (jsonObject4 != null) {
                    jsonObject4 = jsonObject4.get("GeocoderMetaData").getAsJsonObject();
                    if (jsonObject4 != null) {
                        String address = jsonObject4.get("text").getAsString();
                        result.setAddress(address);
                    }
                }

                // The position comes from Point.pos as a single string.
                JsonObject jsonObject5 = jsonObject3.getAsJsonObject("Point");
                if (jsonObject5 != null) {
                    String coords = jsonObject5.get("pos").getAsString();
                    if (coords != null) {
                        // "pos" holds longitude and latitude separated by a space
                        String longitudeString = "";
                        String latitudeString = "";
                        boolean longitude = true;
                        // Characters before the first space go to longitude and all later
                        // non-space characters to latitude, so "37.6 55.7" gives longitude 37.6
                        // and latitude 55.7.
                        for (int k = 0; k < coords.length(); k++) {
                            char let = coords.charAt(k);
                            if (let != ' ') {
                                if (!longitude) {
                                    latitudeString += let;
                                } else {
                                    longitudeString += let;
                                }
                            } else longitude = false;
                        }
                        Log.d(LOG_TAG, "longitudeString= " + longitudeString);
                        Log.d(LOG_TAG, "latitudeString= " + latitudeString);

                        // A part that fails to parse stays 0, so a malformed pos yields 0 rather
                        // than an error.
                        double latitude = 0;
                        try {
                            latitude = Double.parseDouble(latitudeString);
                        } catch (NumberFormatException nfe) {

                        }
                        ;

                        double longitude1 = 0;
                        try {
                            longitude1 = Double.parseDouble(longitudeString);
                        } catch (NumberFormatException nfe) {

                        }
                        ;
                        result.setLatitude(latitude);
                        result.setLongitude(longitude1);
                    }
                }
                results.add(result);
            }
        }
        return results;
    }
}
