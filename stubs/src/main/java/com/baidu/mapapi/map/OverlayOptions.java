// Stand-in for the Baidu map SDK (com.baidu.mapapi): base of the overlay descriptions added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
