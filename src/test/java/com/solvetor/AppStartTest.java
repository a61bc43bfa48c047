/*
 * Checks the app's start path under Robolectric. The Application configures the default Realm, the
 * single launcher activity is the collection, and only the "pref-launch-capture" preference makes
 * that collection start capture at once. The helpers resolve the launcher through the package
 * manager and build the collection with a given intent, then read back whatever it started.
 */
package com.solvetor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.solvetor.database.Migration;
import com.solvetor.ui.capture.CaptureActivity;
import com.solvetor.ui.collection.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launcher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one MAIN/LAUNCHER activity must resolve, or taking the first one would hide a
        // second entry point.
        assertEquals(1, found.size());
        return launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    /**
     * Always builds CollectionActivity with the given intent and returns the activity it started
     * during setup, or null when it started none.
     */
    private static Intent started(Intent intent) {
        Activity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The Application sets up the store; the launcher is the collection, which opens nothing else. */
    @Test
    public void startOpensCollection() {
        assertTrue(app instanceof App);
        assertEquals(1, Realm.getDefaultConfiguration().getSchemaVersion());
        assertTrue(Realm.getDefaultConfiguration().getMigration() instanceof Migration);
        Intent launch = launcher();
        assertEquals(CollectionActivity.class.getName(), launch.getComponent().getClassName());
        assertNull(started(launch));
    }

    /** With "pref-launch-capture" on, a start opens capture; a return to the collection does not. */
    @Test
    public void launchCapturePref() {
        // commit() writes synchronously, so the preference is in place before the collection is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref-launch-capture", true).commit();
        Intent next = started(launcher());
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the launcher intent, an intent from CollectionActivity.newIntent must not
        // redirect, even with the preference on.
        assertNull(started(CollectionActivity.newIntent(app, false)));
    }
}
