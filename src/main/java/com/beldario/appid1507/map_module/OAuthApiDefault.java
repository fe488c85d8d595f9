package com.beldario.appid1507.map_module;

import org.scribe.builder.api.Foursquare2Api;

/**
 * No members of its own; all behaviour comes from Foursquare2Api.
 */
public class OAuthApiDefault extends Foursquare2Api {

}
