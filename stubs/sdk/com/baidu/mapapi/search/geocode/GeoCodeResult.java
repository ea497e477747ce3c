// Stand-in for the Baidu Map SDK's GeoCodeResult: the forward geocode result; the app starts no
// forward geocode, so it is only a parameter type.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
