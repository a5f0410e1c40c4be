/*
 * Exercises the portal chooser under Robolectric: each test seeds shared preferences or permission
 * grants, launches MainActivity, then reads back what it requested, started and saved. Started
 * activities and services are taken off Robolectric's queues by openedPortals and
 * assertTrackingStarted, so each check sees only what happened since the previous one.
 * answerPermissions replays a permission result through the activity's shadow, which lets a test
 * step through a tap made before location was granted and see when that tap is released.
 */
package com.garralor.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Short names for the three permissions whose requested order the tests compare.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Permission grants and preferences set on this application are what the activity launched
     * afterwards sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the same preferences file the activity uses, by AppConstants.PREF_NAME, so a test can
     * seed a saved choice before launch and read what a tap saved afterwards.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * setup() drives the activity through create, start and resume, so any permission request or
     * redirect made at launch has already happened when this returns; tests pass null when no
     * extras are needed.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The portal types of the WebViewActivity screens started since the last call. */
    private static List<String> openedPortals(Activity activity) {
        List<String> portals = new ArrayList<>();
        // getNextStartedActivity removes each intent as it returns it, so the loop empties the
        // queue and a later call starts fresh.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An intent with no component maps to null, which never equals the class name, so such
            // intents are skipped instead of failing.
            if (WebViewActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                portals.add(i.getStringExtra(AppConstants.EXTRA_PORTAL_TYPE));
            }
        }
        return portals;
    }

    /** Answers the permission dialog the way the system does, granting or denying all it asked. */
    private static void answerPermissions(MainActivity activity, int requestCode, boolean granted) {
        // Reuses the names of the most recent request so the answer covers exactly what was asked;
        // the requestCode argument is independent of it, which lets a test answer under a code the
        // activity did not use.
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The "@android:requestPermissions:" who-tag is the path by which the framework's result
        // dispatch hands a permission answer to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult(
                "@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    private void assertTrackingStarted(String portalType) {
        // Takes the next started service off the application's queue, so two calls check two
        // separate starts; with no start queued the getComponent call fails the test.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WorkforceLocationService.class.getName(), service.getComponent().getClassName());
        // Action and extra key are literals because the service keeps its constants private; a
        // rename there has to be repeated here.
        assertEquals("ACTION_START_LOCATION_SERVICE", service.getAction());
        assertEquals(portalType, service.getStringExtra("extra_user_type"));
    }

    @Test
    public void firstLaunchShowsChooserWithRememberFlagAndAsksForPermissions() {
        // Only the remember flag is stored, with no saved portal, so the chooser must still appear
        // with its checkbox restored from the flag.
        prefs().edit().putBoolean(AppConstants.PREF_REMEMBER_CHOICE, true).apply();

        MainActivity activity = launch(null);

        assertTrue(((CheckBox) activity.findViewById(R.id.checkRememberPortal)).isChecked());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With nothing granted, all three permissions go in one request under code 501, in the
        // order fine, coarse, notifications.
        assertEquals(501, request.requestCode);
        assertEquals(Arrays.asList(FINE, COARSE, NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withLocationGrantedOnlyTheMissingNotificationPermissionIsAsked() {
        // With fine location held, neither location permission is asked again, even though coarse
        // is not granted; only notifications remain.
        shadowOf(app).grantPermissions(FINE);

        MainActivity activity = launch(null);

        assertEquals(Collections.singletonList(NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void tappingACardOrButtonWithLocationStartsTrackingOpensPortalAndSavesOnlyARememberedChoice() {
        shadowOf(app).grantPermissions(FINE, COARSE, NOTIFICATIONS);
        MainActivity activity = launch(null);
        // All three granted means no request at launch, so a tap goes straight to tracking and the
        // portal.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.findViewById(R.id.cardEmployee).performClick();

        // The box is unchecked on the first tap: no portal is saved, and the default of true in
        // this read proves the flag was actually written false.
        assertNull(prefs().getString(AppConstants.PREF_DEFAULT_PORTAL, null));
        assertFalse(prefs().getBoolean(AppConstants.PREF_REMEMBER_CHOICE, true));
        assertTrackingStarted(AppConstants.PORTAL_TYPE_EMPLOYEE);
        assertEquals(Collections.singletonList(AppConstants.PORTAL_TYPE_EMPLOYEE), openedPortals(activity));

        ((CheckBox) activity.findViewById(R.id.checkRememberPortal)).setChecked(true);
        activity.findViewById(R.id.btnFieldOfficerLogin).performClick();

        assertEquals(AppConstants.PORTAL_TYPE_FIELD_OFFICER, prefs().getString(AppConstants.PREF_DEFAULT_PORTAL, null));
        assertTrue(prefs().getBoolean(AppConstants.PREF_REMEMBER_CHOICE, false));
        assertTrackingStarted(AppConstants.PORTAL_TYPE_FIELD_OFFICER);
        // The first tap's intent was already drained, so only the field officer portal is listed
        // here.
        assertEquals(Collections.singletonList(AppConstants.PORTAL_TYPE_FIELD_OFFICER), openedPortals(activity));
    }

    @Test
    public void tappingWithoutLocationOpensThePortalOnceAfterThePermissionAnswer() {
        MainActivity activity = launch(null);
        // The answer to the request made at launch finds no tap waiting.
        answerPermissions(activity, 501, true);
        assertEquals(Collections.emptyList(), openedPortals(activity));

        // Location is still missing for this tap, so nothing opens and no service starts until an
        // answer arrives under the launch request code.
        activity.findViewById(R.id.btnFieldOfficerLogin).performClick();
        assertEquals(Collections.emptyList(), openedPortals(activity));
        assertNull(shadowOf(app).getNextStartedService());

        // An answer under any other code, here 7, is ignored and leaves the tap waiting.
        answerPermissions(activity, 7, false);
        assertEquals(Collections.emptyList(), openedPortals(activity));

        // Even a full denial under 501 releases the waiting tap; tracking is still started, and
        // the service itself stops when fine location is missing.
        answerPermissions(activity, 501, false);
        assertTrackingStarted(AppConstants.PORTAL_TYPE_FIELD_OFFICER);
        assertEquals(Collections.singletonList(AppConstants.PORTAL_TYPE_FIELD_OFFICER), openedPortals(activity));

        // The waiting tap was consumed, so a repeat answer opens nothing and starts nothing: each
        // tap opens its portal at most once.
        answerPermissions(activity, 501, false);
        assertEquals(Collections.emptyList(), openedPortals(activity));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void rememberedPortalOpensDirectlyWithoutChooser() {
        // A saved portal with no remember flag is enough to skip the chooser.
        prefs().edit().putString(AppConstants.PREF_DEFAULT_PORTAL, AppConstants.PORTAL_TYPE_FIELD_OFFICER).apply();

        MainActivity activity = launch(null);

        assertEquals(Collections.singletonList(AppConstants.PORTAL_TYPE_FIELD_OFFICER), openedPortals(activity));
        assertTrue(activity.isFinishing());
        // The activity finishes after forwarding, and none of the chooser's views can be found.
        assertNull(activity.findViewById(R.id.checkRememberPortal));
    }

    @Test
    public void switchPortalClearsTheSavedChoiceAndShowsChooser() {
        // These values alone would open the employee portal directly, so the reset extra has to
        // take precedence over them.
        prefs().edit()
               .putString(AppConstants.PREF_DEFAULT_PORTAL, AppConstants.PORTAL_TYPE_EMPLOYEE)
               .putBoolean(AppConstants.PREF_REMEMBER_CHOICE, true)
               .apply();

        // The same extra WebViewActivity's home button sends when switching portal.
        MainActivity activity = launch(new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_RESET_REMEMBER, true));

        // The reset removes the saved portal and writes the flag false rather than just leaving it
        // out.
        assertNull(prefs().getString(AppConstants.PREF_DEFAULT_PORTAL, null));
        assertFalse(prefs().getBoolean(AppConstants.PREF_REMEMBER_CHOICE, true));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkRememberPortal)).isChecked());
        assertEquals(Collections.emptyList(), openedPortals(activity));
        assertNotNull(activity.findViewById(R.id.cardEmployee));
    }
}
