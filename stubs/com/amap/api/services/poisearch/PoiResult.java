/*
 * Stand-in for AMap search's PoiResult (see PoiSearch for why): one page of places found.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiResult {

    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /** Other cities the keyword is found in; Android's Geocoder names none. */
    public List<String> getSearchSuggestionCitys() {
        return Collections.emptyList();
    }
}
