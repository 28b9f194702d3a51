// Stand-in for the AMap location SDK (com.amap.api.location): converts a point to AMap's
// coordinates (GCJ-02). From BAIDU (BD-09) it applies the well-known BD-09 -> GCJ-02 formula;
// from any other type the point comes back unchanged.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {

    public enum CoordType {
        BAIDU
    }

    private CoordType from;
    private DPoint source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(DPoint point) throws Exception {
        if (point == null) {
            throw new IllegalArgumentException("coord is null");
        }
        this.source = point;
        return this;
    }

    public DPoint convert() throws Exception {
        if (source == null) {
            throw new IllegalArgumentException("coord is null");
        }
        if (from != CoordType.BAIDU) {
            return new DPoint(source.getLatitude(), source.getLongitude());
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = source.getLongitude() - 0.0065;
        double y = source.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new DPoint(z * Math.sin(theta), z * Math.cos(theta));
    }
}
