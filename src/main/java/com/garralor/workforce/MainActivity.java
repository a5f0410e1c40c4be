package com.garralor.workforce;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity — Portal Chooser (Launcher)
 *
 * Displays a two-option selection screen:
 *   • Employee Attendance  → loads employee.html
 *   • Field Officer        → loads field_officer.html
 *
 * When "remember" is checked, the chosen portal is saved to SharedPreferences
 * and the app jumps directly to WebViewActivity on every subsequent launch.
 *
 * Location permissions are requested here so the GPS engine can start
 * immediately before either portal is opened.
 */
public class MainActivity extends AppCompatActivity {

    /** Pass this extra with true to bypass the saved default and show the picker. */
    public static final String EXTRA_RESET_REMEMBER = "extra_reset_remember";

    /**
     * This is the request code that onRequestPermissionsResult checks before opening a pending
     * portal.
     */
    private static final int PERMISSION_REQ_CODE = 501;

    private SharedPreferences prefs;
    private CheckBox          checkRememberPortal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConstants.PREF_NAME, MODE_PRIVATE);

        // ── 1. Handle "Switch Portal" reset ───────────────────────────────────
        boolean forceReset = getIntent().getBooleanExtra(EXTRA_RESET_REMEMBER, false);
        // Clearing the saved portal here means step 2 is skipped and the chooser is always shown.
        if (forceReset) {
            prefs.edit()
                 .putBoolean(AppConstants.PREF_REMEMBER_CHOICE, false)
                 .remove(AppConstants.PREF_DEFAULT_PORTAL)
                 .apply();
        } else {
            // ── 2. Check for a remembered portal ─────────────────────────────
            String savedPortal = prefs.getString(AppConstants.PREF_DEFAULT_PORTAL, null);
            if (savedPortal != null) {
                // Jump straight to WebView without showing the chooser.
                openPortal(savedPortal);
                // Finishing removes the chooser from the back stack, so Back from the portal
                // leaves the app instead of returning here.
                finish();
                return;
            }
        }

        // ── 3. Build the chooser UI ───────────────────────────────────────────
        setContentView(R.layout.activity_main);

        CardView           cardEmployee     = findViewById(R.id.cardEmployee);
        CardView           cardFieldOfficer = findViewById(R.id.cardFieldOfficer);
        MaterialButton     btnEmployeeLogin = findViewById(R.id.btnEmployeeLogin);
        MaterialButton     btnFieldOfficerLogin = findViewById(R.id.btnFieldOfficerLogin);
        checkRememberPortal = findViewById(R.id.checkRememberPortal);

        // Restore "remember" checkbox state
        checkRememberPortal.setChecked(prefs.getBoolean(AppConstants.PREF_REMEMBER_CHOICE, false));

        // ── 4. Request essential permissions ──────────────────────────────────
        requestEssentialPermissions();

        // ── 5. Wire click handlers ────────────────────────────────────────────
        View.OnClickListener employeeTap = v -> launchPortal(AppConstants.PORTAL_TYPE_EMPLOYEE);
        View.OnClickListener fieldOfficerTap = v -> launchPortal(AppConstants.PORTAL_TYPE_FIELD_OFFICER);

        btnEmployeeLogin.setOnClickListener(employeeTap);
        cardEmployee.setOnClickListener(employeeTap);
        btnFieldOfficerLogin.setOnClickListener(fieldOfficerTap);
        cardFieldOfficer.setOnClickListener(fieldOfficerTap);
    }

    // ── Permission helpers ────────────────────────────────────────────────────

    private void requestEssentialPermissions() {
        List<String> needed = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse location are requested together, but only when fine location is
            // missing. A user who granted only coarse location is asked again.
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
            needed.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                needed.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // No dialog is shown when everything is already granted.
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), PERMISSION_REQ_CODE);
        }
    }

    // ── Portal launch ─────────────────────────────────────────────────────────

    private void launchPortal(String portalType) {
        // Persist "remember" preference immediately; the portal is kept as default only when the
        // checkbox is checked (a null default removes the saved one).
        boolean remember = checkRememberPortal.isChecked();
        prefs.edit()
             .putBoolean(AppConstants.PREF_REMEMBER_CHOICE, remember)
             .putString(AppConstants.PREF_DEFAULT_PORTAL, remember ? portalType : null)
             .apply();

        // Set before any permission request so the result callback knows which portal to open once
        // the dialog closes.
        pendingPortalLaunch = portalType;
        // Start location service if permissions are already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permissions not yet granted — request them, then launch.
            requestEssentialPermissions();
        } else {
            startLocationTrackingService(portalType);
            openPortal(portalType);
        }
    }

    /** Stores the portal type while we wait for the runtime permission dialog result. */
    private String pendingPortalLaunch = null;

    private void startLocationTrackingService(String portalType) {
        try {
            Intent serviceIntent = new Intent(this, WorkforceLocationService.class);
            serviceIntent.setAction("ACTION_START_LOCATION_SERVICE");
            serviceIntent.putExtra("extra_user_type", portalType);
            // From API 26 the service must be started as a foreground service. The service then
            // has to call startForeground promptly or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            // A failed service start is only logged, so the portal still opens without tracking.
            e.printStackTrace();
        }
    }

    private void openPortal(String portalType) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(AppConstants.EXTRA_PORTAL_TYPE, portalType);
        startActivity(intent);
    }

    // ── Permission result callback ────────────────────────────────────────────

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only acts when a portal tap is waiting. The request made from onCreate leaves
        // pendingPortalLaunch null, so its result opens nothing.
        if (requestCode == PERMISSION_REQ_CODE && pendingPortalLaunch != null) {
            // Regardless of whether permissions were granted, open the portal.
            startLocationTrackingService(pendingPortalLaunch);
            openPortal(pendingPortalLaunch);
            // Cleared so a later permission result cannot start the service or open the portal a
            // second time.
            pendingPortalLaunch = null;
        }
    }
}
