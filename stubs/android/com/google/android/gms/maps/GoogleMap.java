/*
 * Stand-in for the Google Maps Android API's GoogleMap (play-services-maps is not served here).
 * The app only passes it as a parameter and checks it for null, so the type has no members.
 */
package com.google.android.gms.maps;

public final class GoogleMap {
}
