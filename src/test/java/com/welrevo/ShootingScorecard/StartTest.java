/*
 * Asks the package manager which activity in this app's package answers a MAIN/LAUNCHER intent,
 * builds that class under Robolectric, and checks that the main menu's version label matches the
 * package's versionName.
 */
package com.welrevo.ShootingScorecard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher activity, as the device does when the app's icon is tapped. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherActivityStartsAndShowsVersion() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; the cast below fails unless the launcher is MainMenuActvity or a
        // subclass of it.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<?> type = Class.forName(launcher.activityInfo.name);
        MainMenuActvity activity = (MainMenuActvity) Robolectric.buildActivity(type.asSubclass(MainMenuActvity.class)).setup().get();

        String version = ((TextView) activity.findViewById(R.id.main_menu_version)).getText().toString();
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName, version);
        // Printed for the test log only.
        System.out.println(type.getSimpleName() + " started; version shown: " + version);
    }
}
