package com.beldario.appid1507.network.address_search;

/**
 * Bean wrapping one GeoObjectCollection at the top of the geocoder reply shape; it is unrelated to
 * the retrofit.client.Response that the requests return.
 */
public class Response {

    private GeoObjectCollection GeoObjectCollection;

    public GeoObjectCollection getGeoObjectCollection() {
        return GeoObjectCollection;
    }

    public void setGeoObjectCollection(GeoObjectCollection GeoObjectCollection) {
        this.GeoObjectCollection = GeoObjectCollection;
    }
}
