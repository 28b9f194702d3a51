// Stand-in for the Baidu map SDK (com.baidu.mapapi): result of a point-to-address search.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
