// Stand-in for the Baidu location SDK: one position fix.
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final float radius;

    public BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /** Accuracy in metres. */
    public float getRadius() { return radius; }
}
