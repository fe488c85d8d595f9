/*
 * Builds a signed flight-search request and hands it to FlightsRequestTask along with a progress
 * bar. search collects the fields into sorted TreeMaps and derives a signature by joining every
 * leaf value in sorted-key order behind a fixed prefix. It hashes that string with md5 and copies
 * the map into a JSONObject for the task. The helper keeps the context, used for string resources
 * and for the task, and the user's IP, both set at construction.
 */
package com.beldario.appid1507.flights;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.beldario.appid1507.R;

import org.json.simple.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FlightsRequestHelper {

    Context context;
    String userIp;
    final String tag = "FlightsHelper";

    public FlightsRequestHelper(Context cxt, String ip) {
        context = cxt;
        userIp = ip;
    }
    /**
     * Returns the MD5 digest as lowercase hex. BigInteger drops leading zero digits, so the loop
     * pads to 32 characters; a digest whose first byte is 0x0a prints 31 digits and gets one
     * leading zero.
     */
    private String md5(String string){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        md.update(string.getBytes(), 0, string.length());
        String md5 = new BigInteger(1, md.digest()).toString(16);
        while(md5.length() < 32){
            md5 = "0" + md5;
        }
        return md5;
    }
    protected void search(String departureCode, String arrivalCode, String departDate ,
                          String returnDate, String flightClass, String adultsCount,
                          String childCount, String infantCount, ProgressBar prb) {

        // TreeMap keeps keys sorted, which fixes the signature order: host, locale, marker,
        // passengers, segments, trip_class, user_ip.
        Map request = new TreeMap();
        request.put("marker", "YOUR_MARKER");
        request.put("host", "flights-partner.example");
        request.put("user_ip", userIp);
        request.put("locale", Locale.getDefault().getLanguage());
        // Any class string other than the economy resource text is sent as C.
        if (flightClass.equals(context.getResources().getString(R.string.economy))) {
            request.put("trip_class", "Y");
        } else {
            request.put("trip_class", "C");
        }
        Map passengersMap = new TreeMap();
        passengersMap.put("adults", adultsCount);
        passengersMap.put("children", childCount);
        passengersMap.put("infants", infantCount);
        request.put("passengers", passengersMap);
        ArrayList<Map> segmentsList = new ArrayList<Map>();
        Map segment = new TreeMap();
        segment.put("origin", departureCode);
        segment.put("destination", arrivalCode);
        segment.put("date", departDate);
        segmentsList.add(segment);
        // A null return date makes a one-way search; otherwise a second segment goes back from
        // arrival to departure on returnDate.
        if (returnDate != null) {
            Map segment2 = new TreeMap();
            segment2.put("origin", arrivalCode);
            segment2.put("destination", departureCode);
            segment2.put("date", returnDate);
            segmentsList.add(segment2);
        }
        request.put("segments", segmentsList);
        Log.d(tag, "request= " + request);

        // calculate signature
        ArrayList<String> signatureValue = new ArrayList<String>();
        for (Iterator it = request.entrySet().iterator(); it.hasNext();) {
            @SuppressWarnings("rawtypes")
			Map.Entry m = (Map.Entry) it.next();
            // Nested maps add their values in their own key order: passengers gives adults,
            // children, infants, and each segment gives date, destination, origin. The casts need
            // these values to be Strings.
            if (m.getKey().equals("passengers")) {
                for (Iterator it2 = passengersMap.entrySet().iterator(); it2
                        .hasNext();) {
                    @SuppressWarnings("rawtypes")
					Map.Entry m2 = (Map.Entry) it2.next();
                    signatureValue.add((String) m2.getValue());
                }
            } else if (m.getKey().equals("segments")) {
                for (int i = 0; i < segmentsList.size(); i++) {
                    Map segmentsMap = segmentsList.get(i);
                    for (Iterator it3 = segmentsMap.entrySet().iterator(); it3
                            .hasNext();) {
                        @SuppressWarnings("rawtypes")
						Map.Entry m3 = (Map.Entry) it3.next();
                        signatureValue.add((String) m3.getValue());
                    }
                }
            } else {
                signatureValue.add(m.getValue().toString());
            }
        }
        // The first value gets the prefix and later ones are appended with colons, so values a, b
        // and c become the prefix followed by :a:b:c.
        String signatureFinish = "";
        for (String str : signatureValue) {
            if (signatureFinish.equals("")) {
                signatureFinish = "YOUR_API_TOKEN:" + str;
            } else {
                signatureFinish = signatureFinish + ":" + str;
            }
        }

        // The signature is added only after hashing, so it is not part of its own input.
        request.put("signature", md5(signatureFinish));
        JSONObject jsonObject = new JSONObject();
        jsonObject.putAll(request);
        Log.d(tag, "jsonObject= " + jsonObject);

        FlightsRequestTask requestTask = new FlightsRequestTask(context, tag, jsonObject, prb);
        requestTask.execute();
    }
}
