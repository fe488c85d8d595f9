/*
 * Builds one Yandex geocode lookup from a query, a position and a language. At load time it sends
 * fixed values for the format, the span and the result count.
 */
package com.beldario.appid1507.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddressYandexSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressYandexSearchInterface> {
    private String query;
    private String ll;
    private String lang;

    public AddressYandexSearchRequest(String query, String latitude, String longitude, String lang) {
        super(retrofit.client.Response.class, AddressYandexSearchInterface.class);
        this.query = query;
        // The order is longitude then latitude: latitude "55.7" and longitude "37.6" give "37.6,55.7".
        this.ll = longitude + "," + latitude;
        this.lang = lang;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        // Asks for "json" because YandexResultParser reads the body as JSON; "5,5" goes as spn and
        // "2" as results.
        return getService().geocode(query, "json", ll, "5,5", lang, "2");
    }
}
