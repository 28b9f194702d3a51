// Stand-in for the Baidu location SDK (com.baidu.location): a location client that hands on to
// Android's LocationManager. start()/requestLocation() deliver the newest last-known fix of the
// GPS (when the option opens GPS) and network providers at once, and ask each provider for a
// single fresh update that is delivered when it arrives. Address fields come from Android's
// Geocoder when the option asks for an address and the geocoder knows it; otherwise they stay
// null. Results reach the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationManager lm = locationManager();
            if (lm != null) {
                lm.removeUpdates(this);
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts the client and asks for a fix; does nothing when already started.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestFixOnMain();
    }

    /**
     * Asks a started client for a new fix.
     */
    public void requestLocation() {
        if (started) {
            requestFixOnMain();
        }
    }

    public void stop() {
        started = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocationManager lm = locationManager();
                if (lm != null) {
                    lm.removeUpdates(fixListener);
                }
            }
        });
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void requestFixOnMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestFix();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestFix();
                }
            });
        }
    }

    private void requestFix() {
        LocationManager lm = locationManager();
        if (lm == null || !started) {
            return;
        }
        List<String> providers = new ArrayList<>();
        if (option.isOpenGps()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        Location best = null;
        for (String provider : providers) {
            try {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                lm.requestSingleUpdate(provider, fixListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "provider " + provider + " unavailable: " + e.getMessage());
            }
        }
        // When no provider has a last-known fix and no single update arrives, this stub never
        // calls the listeners. The Baidu SDK reports a failed attempt through a result with an
        // error locType.
        if (best != null) {
            deliver(best);
        }
    }

    private void deliver(final Location location) {
        final BDLocation bdLocation = new BDLocation();
        bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fillAddress(bdLocation);
                    post(bdLocation);
                }
            }, "bd-geocode").start();
        } else {
            post(bdLocation);
        }
    }

    private void fillAddress(BDLocation bdLocation) {
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(bdLocation.getLatitude(), bdLocation.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            bdLocation.setProvince(a.getAdminArea());
            bdLocation.setCity(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
            bdLocation.setDistrict(a.getSubLocality());
            bdLocation.setStreet(a.getThoroughfare());
            bdLocation.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
        } catch (Exception e) {
            Log.w(TAG, "no address for the fix: " + e.getMessage());
        }
    }

    private void post(final BDLocation bdLocation) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        });
    }
}
