/*
 * Drives the settings flow through real activities under Robolectric: the launcher's entry
 * activity is started, its menu opens SettingsActivity, and the launch-capture switch there
 * decides what a later launcher start opens. launch, next and settings are the only ways the test
 * starts activities or reads what they started, and every check reads the intent that an activity
 * queued. The steps must stay in this order, because the switch's value has to outlive each
 * SettingsActivity instance: the second settings screen and each new launch() see what the one
 * before stored.
 */
package com.solvetor.ui.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.SwitchCompat;

import com.solvetor.R;
import com.solvetor.ui.capture.CaptureActivity;
import com.solvetor.ui.collection.CollectionActivity;
import com.solvetor.ui.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Taken once; both the launcher lookup and SettingsActivity.newIntent use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the collection as the launcher does. */
    private Activity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER, limited to this package, is the intent a home screen
        // sends.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest's first launcher match supplies the component name; with no launcher
        // activity, get(0) throws IndexOutOfBoundsException.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        // setup() takes the activity through create, start and resume, so any forwarding done
        // there is already queued when this returns.
        return Robolectric.buildActivity(CollectionActivity.class, main.setClassName(info.packageName, info.name)).setup().get();
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so two calls never report the same start, and
        // null means nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity settings(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The menu opens settings; its switch on makes the next start open capture; it opens the intro. */
    @Test
    public void menuOpensSettingsWhoseSwitchLaunchesCapture() {
        Activity collection = launch();
        // With default settings, a launcher start stays on the collection and queues nothing.
        assertNull(next(collection));
        shadowOf(collection).clickMenuItem(R.id.menu_settings);
        Intent open = next(collection);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SwitchCompat launchCapture = settings(open).findViewById(R.id.switch_launch_capture);
        assertFalse(launchCapture.isChecked());
        // The click alone must store the value, since the checks below use fresh activities.
        launchCapture.performClick();
        // A brand-new CollectionActivity now forwards straight to capture.
        assertEquals(CaptureActivity.class.getName(), next(launch()).getComponent().getClassName());

        // A new settings screen shows the stored value; turning it off stops capture opening.
        Activity settings = settings(SettingsActivity.newIntent(app));
        launchCapture = settings.findViewById(R.id.switch_launch_capture);
        assertTrue(launchCapture.isChecked());
        launchCapture.performClick();
        // With the switch off again, the next fresh launch queues nothing.
        assertNull(next(launch()));

        // The intro entry opens the intro from its first page.
        settings.findViewById(R.id.btn_show_intro).performClick();
        Intent intro = next(settings);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The default of true means this passes only if the extra is present and set to false.
        assertFalse(intro.getBooleanExtra("open_perms", true));
    }
}
