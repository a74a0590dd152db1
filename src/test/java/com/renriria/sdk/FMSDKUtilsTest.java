package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FMSDKUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fix with only a provider and a time; the times alone decide which of two fixes is
     * newer.
     */
    private static Location fix(String provider, long time) {
        Location location = new Location(provider);
        location.setTime(time);
        return location;
    }

    @Test
    public void networkAndLocationFollowTheGrantedPermissions() {
        assertTrue(FMSDKUtils.isNetworkAvailable(app));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(NetworkConnectionType.UNKNOWN, FMSDKUtils.getActiveNetworkType(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(NetworkConnectionType.MOBILE, FMSDKUtils.getActiveNetworkType(app));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix at 2000 is newer than the network fix at 1000, so it wins once both can be
        // read.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 2000));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1000));
        // With no location permission granted, no fix comes back even though both providers hold
        // one.
        assertNull(FMSDKUtils.getRecentKnownLocation(app));
        // Coarse permission reaches the network fix only; fine permission the newer GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(LocationManager.NETWORK_PROVIDER, FMSDKUtils.getRecentKnownLocation(app).getProvider());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(LocationManager.GPS_PROVIDER, FMSDKUtils.getRecentKnownLocation(app).getProvider());
        assertEquals(app.getPackageName(), FMSDKUtils.getApplicationPackageName(app));
    }

    @Test
    public void dipsRoundPixelsTruncateAndMasksMatchAnyBit() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        // 301 px at density 2 is 150.5 dips, which rounds up to 151.
        assertEquals(151, FMSDKUtils.convertToDips(301, metrics));
        metrics.density = 1.5f;
        // 3 dips at density 1.5 is 4.5 px, which truncates to 4.
        assertEquals(4, FMSDKUtils.convertToPixels(3, metrics));
        // 0b0101 and 0b0011 share bit 0b0001, and one shared bit is enough; 0b0100 shares none.
        assertTrue(FMSDKUtils.bitMaskHasFlag(0b0101, 0b0011));
        assertFalse(FMSDKUtils.bitMaskHasFlag(0b0100, 0b0011));
    }
}
