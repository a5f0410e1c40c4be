package com.garralor.workforce;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

/**
 * WorkforceLocationService — GPS engine
 *
 * Started by MainActivity with ACTION_START_LOCATION_SERVICE and the chosen
 * portal in "extra_user_type". Runs in the foreground with an ongoing
 * notification and logs every GPS fix while a portal is in use.
 */
public class WorkforceLocationService extends Service {

    private static final String TAG = "WorkforceLocation";

    private static final String ACTION_START_LOCATION_SERVICE = "ACTION_START_LOCATION_SERVICE";
    private static final String EXTRA_USER_TYPE = "extra_user_type";

    private static final String CHANNEL_ID      = "workforce_location";
    private static final int    NOTIFICATION_ID = 1001;

    /** GPS updates at most every 10 seconds, or after 10 metres of movement. */
    private static final long  MIN_TIME_MS    = 10_000L;
    private static final float MIN_DISTANCE_M = 10f;

    private LocationManager locationManager;

    private final LocationListener locationListener = location ->
            Log.i(TAG, "Location fix: " + location.getLatitude() + ", " + location.getLongitude());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_START_LOCATION_SERVICE.equals(intent.getAction())) {
            return START_NOT_STICKY;
        }
        // MainActivity starts the service after any permission answer, so a denial ends it here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }

        startForeground(NOTIFICATION_ID, buildNotification(intent.getStringExtra(EXTRA_USER_TYPE)));

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
        // Not restarted by the system: MainActivity starts it each time a portal is chosen.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(String portalType) {
        // Notification channels exist from API 26 (O); older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Location tracking", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Location tracking for the " + portalType + " portal")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
