// Stand-in for the Baidu map SDK (com.baidu.mapapi): builds MapStatusUpdate values.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
