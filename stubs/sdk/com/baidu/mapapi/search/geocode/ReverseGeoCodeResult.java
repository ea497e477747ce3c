// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: the address found for a point (only the
// city is filled in), or an error code.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
    }

    private final AddressComponent mAddressDetail;

    ReverseGeoCodeResult(ERRORNO error, AddressComponent addressDetail) {
        this.error = error;
        this.mAddressDetail = addressDetail;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }
}
