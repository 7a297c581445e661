/*
 * Checks that a timer command carrying the obtain_gps action and extra sets TimerExecuteService
 * taking a location. A GPS fix delivered afterwards must reach both the application's geolocation
 * cache and the geoCache entry of the storage table. The test logs in first, enables the GPS
 * provider on the shadow LocationManager, starts the service with the tick intent, simulates one
 * fix, and idles the main looper so the listener runs before the asserts.
 */
package cn.mr.venus.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.mr.venus.AppRunner;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.service.TimerExecuteService;
import cn.mr.venus.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The timer's obtain_gps tick takes a fix and keeps it as the app's location cache. */
@RunWith(RobolectricTestRunner.class)
public class GeolocationAmapObtainTest {

    @Test
    public void aTimerTickFeedsTheLocationCache() throws Exception {
        AppRunner app = new AppRunner();
        try {
            app.launch();
            app.logIn("13800000001", "123456");
            app.next();
            LocationManager locations = (LocationManager) UIUtils.getContext().getSystemService(Context.LOCATION_SERVICE);
            // The provider is enabled before the tick, so the service starts with GPS available.
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

            Intent tick = new Intent("obtain_gps").putExtra("obtain_gps", true);
            Robolectric.buildService(TimerExecuteService.class, tick).create().startCommand(0, 1);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.28);
            fix.setLongitude(120.13);
            shadowOf(locations).simulateLocation(fix);
            // Location callbacks are posted to the main looper; idling runs them before the cache
            // is read.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(30.28, UIUtils.getContext().getGeolocationCache().getLatitude(), 1e-9);
            // The stored geoCache value is checked as text containing the longitude.
            assertTrue(StorageTableDao.getInstance().queryData("geoCache").contains("120.13"));
        } finally {
            // The app is stopped even when an assertion fails.
            app.stop();
        }
    }
}
