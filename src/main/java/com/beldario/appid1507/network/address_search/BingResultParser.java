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

    /**
     * Returns null for empty or unparsable input, an empty list when the expected sections are
     * missing, and otherwise one result per resource.
     */
    public ArrayList<GeocodeResult> parseBingAddress(final String body) {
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
            // This throws if the top-level JSON is not an object, for example an array.
            json = jsonElement.getAsJsonObject();
            results = new ArrayList<GeocodeResult>();
        } else return null;

        if (json != null) {
            Log.d(LOG_TAG, "json= " + json);

            // missing sections yield an empty list
            JsonArray jsonArray1 = json.getAsJsonArray("resourceSets");
            if (jsonArray1 == null || jsonArray1.size() <= 0) return results;

            // Only the first resource set is read.
            JsonObject jsonObject1 = jsonArray1.get(0).getAsJsonObject();
            if (jsonObject1 == null) return results;

            JsonArray jsonArray2 = jsonObject1.getAsJsonArray("resources");
            if (jsonArray2 == null || jsonArray2.size() <= 0) return results;

            // This replaces the list made above; both start out empty.
            results = new ArrayList<GeocodeResult>();

            for (int i = 0; i < jsonArray2.size(); i++) {
                jsonObject1 = jsonArray2.get(i).getAsJsonObject();
                GeocodeResult result = new GeocodeResult();

                String address = jsonObject1.get("name").getAsString();
                result.setAddress(address);

                JsonObject jsonObject2 = jsonObject1.getAsJsonObject("point");
                if (jsonObject2 != null) {
                    JsonArray jsonArray3 = jsonObject2.getAsJsonArray("coordinates");
                    // Coordinates are read as latitude then longitude; with fewer than two values
                    // the position is left unset.
                    if (jsonArray3 != null && jsonArray3.size() > 1) {
                        double m_Lat = jsonArray3.get(0).getAsDouble();
                        double m_Long = jsonArray3.get(1).getAsDouble();
                        result.setLatitude(m_Lat);
                        result.setLongitude(m_Long);
                    }
                }

                results.add(result);

            }
        }
        return results;
    }
}
