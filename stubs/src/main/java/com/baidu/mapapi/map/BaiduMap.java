// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map controller of a MapView. It keeps the
// settings, status and overlays it is given; showInfoWindow puts the window's view into the
// MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private boolean trafficEnabled;
    private boolean indoorEnable;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus mapStatus;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setIndoorEnable(boolean enabled) {
        this.indoorEnable = enabled;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            this.mapStatus = update.mapStatus;
        }
    }

    /**
     * This stub returns nothing and only keeps the options in a list, so nothing is drawn. The
     * Baidu SDK draws the overlay and returns the Overlay it made.
     */
    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            overlays.add(options);
        }
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null && infoWindow.view != null) {
            mapView.removeView(infoWindow.view);
        }
        infoWindow = window;
        if (window != null && window.view != null) {
            if (window.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.view.getParent()).removeView(window.view);
            }
            // The InfoWindow's position and yOffset are not used in this stub. The view is centred
            // in the MapView instead, unlike the Baidu SDK, which draws the window above its map
            // point and shifts it by yOffset.
            mapView.addView(window.view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
