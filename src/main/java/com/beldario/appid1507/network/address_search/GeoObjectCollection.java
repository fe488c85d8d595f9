package com.beldario.appid1507.network.address_search;

/**
 * Bean for a geocoder object collection holding one metadata property and one feature member, each
 * behind a getter and setter. It mirrors the GeoObjectCollection section that YandexResultParser
 * walks by hand in raw JSON.
 */
public class GeoObjectCollection {

    private MetaDataProperty metaDataProperty;
    private FeatureMember featureMember;

    public FeatureMember getFeatureMember() {
        return featureMember;
    }

    public void setFeatureMember(FeatureMember featureMember) {
        this.featureMember = featureMember;
    }

    public MetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public void setMetaDataProperty(MetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }
}
