// Stand-in for the Baidu map SDK (com.baidu.mapapi): an icon for markers (the drawable resource id).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
