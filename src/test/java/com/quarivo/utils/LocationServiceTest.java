/*
 * Feeds a simulated GPS fix to the Robolectric LocationManager and checks that
 * QuariVoApplication's LocationService stores it, so that createLBSInfo returns it as a
 * LocationInfo. It also checks that after deleteLBSInfo, a second start() stores the fix again.
 * Permissions are granted and any old fix is deleted before the location is simulated, and the
 * test backend is started before every test. cachedFix polls and drives the main looper, because
 * the fix only arrives through queued callbacks.
 */
package com.quarivo.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quarivo.QuariVoApplication;
import com.quarivo.TestBackend;
import com.quarivo.utils.locations.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's location reaching QuariVoApplication's cached fix through its LocationService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationServiceTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void aFixOfTheDeviceIsCachedByTheApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears any fix left over from an earlier test, so whatever is read later can only come
        // from this run.
        QuariVoApplication.me().deleteLBSInfo();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before start(), so it is already in place when the service begins
        // to listen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // as the login screen does before it waits for a fix
        QuariVoApplication.me().locationService.start();
        LocationInfo info = cachedFix();
        assertEquals("31.2304", info.getLatitude());
        // getLontitude is the accessor's own spelling. Both coordinates come back as strings of
        // the degrees set above.
        assertEquals("121.4737", info.getLontitude());
        assertTrue(info.isValid());
        // a consumer drops the fix after use (once every answer is in); the next start() brings a fresh one
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        QuariVoApplication.me().deleteLBSInfo();
        QuariVoApplication.me().locationService.start();
        assertEquals("31.2304", cachedFix().getLatitude());
    }

    private static LocationInfo cachedFix() throws InterruptedException {
        // Polls at most 100 times at 50 ms each, about 5 seconds in all, and idles the main looper
        // each round so queued location callbacks run. It stops as soon as createLBSInfo is
        // non-null.
        for (int i = 0; i < 100 && QuariVoApplication.me().createLBSInfo() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails with "no fix cached" when the poll ran out without a fix; otherwise the stored fix
        // is returned.
        assertNotNull("no fix cached", QuariVoApplication.me().createLBSInfo());
        return QuariVoApplication.me().createLBSInfo();
    }
}
