package com.beldario.appid1507.network;

import java.util.ArrayList;

/**
 * A named subclass keeps the element type that a bare list class would lose.
 */
public class FlightsGetResultContributor$List extends ArrayList<FlightsGetResultContributor> {
}
