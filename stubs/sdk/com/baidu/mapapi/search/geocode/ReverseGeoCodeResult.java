// Stand-in for the Baidu map SDK: the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
    public static class AddressComponent {
        public String province = "", city = "", district = "", street = "", streetNumber = "";
    }

    private final String address;
    private final LatLng location;
    private final AddressComponent addressDetail;

    /**
     * Package-private here; the Baidu SDK class has a public constructor and setters.
     */
    ReverseGeoCodeResult(String address, LatLng location, AddressComponent addressDetail) {
        this.address = address;
        this.location = location;
        this.addressDetail = addressDetail;
    }

    public String getAddress() { return address; }
    public LatLng getLocation() { return location; }
    public AddressComponent getAddressDetail() { return addressDetail; }
}
