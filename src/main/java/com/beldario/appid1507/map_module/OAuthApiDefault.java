package com.beldario.appid1507.map_module;

/**
 * No members of its own; all behaviour comes from org.scribe.builder.api.Foursquare2Api.
 */
public class OAuthApiDefault extends org.scribe.builder.api.Foursquare2Api {

}
