/*
 * Loosely typed holder for one flight-search result entry, keeping meta as a generic map and
 * proposals as an untyped list, with List naming the array type a request returns.
 */
package com.beldario.appid1507.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightsGetResultContributor {
    public LinkedTreeMap meta;
    public ArrayList proposals;

    public static class List extends ArrayList<FlightsGetResultContributor> {
    }
}
