package com.beldario.appid1507.network.address_search;

public class GeocoderResponseMetaData {

}
