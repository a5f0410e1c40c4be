/*
 * Runs WorkforceLocationService through Robolectric's ServiceController with the start intent
 * MainActivity sends, then inspects the foreground notification, the GPS listeners registered on
 * the shadow LocationManager, and the log. One test grants fine location and follows a simulated
 * fix from the listener into the log, then checks the listener is removed on destroy. The other
 * leaves the permission missing and expects the service to stop itself with no notification and no
 * listener.
 */
package com.garralor.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WorkforceLocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ServiceController<WorkforceLocationService> start(String portalType) {
        // create() then startCommand(0, 1) calls onCreate and then onStartCommand with flags 0 and
        // start id 1.
        Intent intent = new Intent("ACTION_START_LOCATION_SERVICE").putExtra("extra_user_type", portalType);
        return Robolectric.buildService(WorkforceLocationService.class, intent).create().startCommand(0, 1);
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void withLocationGrantedRunsInForegroundAndLogsEachGpsFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ServiceController<WorkforceLocationService> controller = start(AppConstants.PORTAL_TYPE_FIELD_OFFICER);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains(AppConstants.PORTAL_TYPE_FIELD_OFFICER));
        // A nonzero result shows the ongoing flag that setOngoing(true) sets.
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        // Exactly one GPS listener after a single start.
        assertEquals(1, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(14.5995);
        fix.setLongitude(120.9842);
        locationManager().simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the listener before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("WorkforceLocation").stream()
                .anyMatch(log -> log.msg.contains("14.5995") && log.msg.contains("120.9842")));

        controller.destroy();
        // onDestroy removes the listener, leaving none on the GPS provider.
        assertEquals(0, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void withoutLocationPermissionStopsAndRequestsNothing() {
        ServiceController<WorkforceLocationService> controller = start(AppConstants.PORTAL_TYPE_EMPLOYEE);

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
        // Checked across every provider, not only GPS, so no listener of any kind was registered.
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
    }
}
