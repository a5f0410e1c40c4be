package com.garralor.workforce;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does and prints what the chooser shows.
 * Left out of the default test run; start it with: mvn -B test -Dtest=LaunchChooser
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchChooser {

    @Test
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garralor.workforce");
        MainActivity chooser = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (int id : new int[] {R.id.btnEmployeeLogin, R.id.btnFieldOfficerLogin, R.id.checkRememberPortal}) {
            System.out.println(((TextView) chooser.findViewById(id)).getText());
        }
    }
}
