package com.beldario.appid1507.map_module;

/**
 * No members of its own; all behaviour comes from org.scribe.a.a.b_2.
 */
public class OAuthApiDefault extends org.scribe.a.a.b_2 {

}
