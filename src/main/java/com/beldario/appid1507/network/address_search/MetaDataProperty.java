package com.beldario.appid1507.network.address_search;

/**
 * Bean holding one GeocoderResponseMetaData value; the field is named exactly like its type, which
 * Java allows because types and variables live in separate namespaces.
 */
public class MetaDataProperty {

    private GeocoderResponseMetaData GeocoderResponseMetaData;

    public GeocoderResponseMetaData getGeocoderResponseMetaData() {
        return GeocoderResponseMetaData;
    }

    public void setGeocoderResponseMetaData(GeocoderResponseMetaData GeocoderResponseMetaData) {

        this.GeocoderResponseMetaData = GeocoderResponseMetaData;

    }

}
