/*
 * Sets up a toolbar whose up arrow finishes the screen, a switch that writes one boolean
 * preference on every toggle, and a button that starts the intro activity.
 */
package com.solvetor.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;

import com.pixplicity.easyprefs.library.Prefs;
import com.solvetor.R;
import com.solvetor.ui.BaseActivity;
import com.solvetor.ui.intro.IntroActivity;

/**
 * Settings: whether the camera opens at app start (read by CollectionActivity through Prefs), and
 * an entry that shows the intro again.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Other screens read the same key, so renaming it abandons the stored value.
     */
    private static final String PREF_LAUNCH_CAPTURE = "pref-launch-capture";

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        SwitchCompat launchCapture = (SwitchCompat) findViewById(R.id.switch_launch_capture);
        // Shows off until the user has toggled the switch once.
        launchCapture.setChecked(Prefs.getBoolean(PREF_LAUNCH_CAPTURE, false));
        // Written immediately on each change; the screen has no separate save step.
        launchCapture.setOnCheckedChangeListener((button, checked) -> Prefs.putBoolean(PREF_LAUNCH_CAPTURE, checked));

        findViewById(R.id.btn_show_intro).setOnClickListener(
                v -> startActivity(IntroActivity.newIntent(this, false)));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_settings;
    }
}
