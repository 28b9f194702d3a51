// Stand-in for the Baidu map SDK (com.baidu.mapapi): a point in micro-degrees (degrees * 1E6).
package com.baidu.mapapi.model.inner;

public class GeoPoint {

    private double latitudeE6;
    private double longitudeE6;

    public GeoPoint(double latitudeE6, double longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}
