/*
 * Runs the onboarding pager: four intro pages, plus a final permissions page only when camera
 * permission is not yet granted. onCreate fixes the page list once, wires the adapter and
 * indicator, and installs a page listener whose behavior depends on permissionsFragmentIncluded.
 * With the permissions page, skip and next fade out and hide on it; without it, next turns into a
 * get-started button on the last page. onSkip and onNext either move the pager or open
 * CollectionActivity and finish, and permission results are forwarded to the last page.
 */
package com.solvetor.ui.intro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.MaterialButton;
import android.view.View;

import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;
import com.solvetor.R;
import com.solvetor.ui.BaseActivity;
import com.solvetor.ui.collection.CollectionActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {
    /**
     * These views are assigned by IntroActivity$$ViewBinder, so they are package-private, and
     * onCreate uses them right after super.onCreate.
     */
    ViewPager viewPager;

    ExtensiblePageIndicator indicator;

    MaterialButton skipBtn;

    MaterialButton nextBtn;

    IntroAdapter adapter;
    /**
     * Pages in display order, built once in onCreate; the last entry is IntroPermissionsFragment
     * only when permissionsFragmentIncluded is true.
     */
    List<Fragment> items = new ArrayList<>();

    /**
     * Overwritten in onCreate by the camera check; the page listener, onSkip and onNext all branch
     * on it, so it must match whether items ends with the permissions page.
     */
    private boolean permissionsFragmentIncluded = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera request is made through this activity, so the result arrives here first;
        // without the permissions page, the last item is Intro4Fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Notify fragment of permission result.
        items.get(items.size() - 1).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * openPermissions is stored as "open_perms"; when true, onCreate opens on the last page.
     */
    public static Intent newIntent(Context context, boolean openPermissions) {
        return new Intent(context, IntroActivity.class).putExtra("open_perms", openPermissions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Don't show permissions page if we already have access to camera.
        permissionsFragmentIncluded = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

        // Setup with intro fragments.
        items.add(new Intro1Fragment());
        items.add(new Intro2Fragment());
        items.add(new Intro3Fragment());
        items.add(new Intro4Fragment());
        if (permissionsFragmentIncluded)
            items.add(new IntroPermissionsFragment());

        // The adapter's count serves below as the page total: with 5 pages, index 4 is the
        // permissions page and index 3 is the page before it.
        adapter = new IntroAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(adapter);
        indicator.initViewPager(viewPager);

        // Added before the open_perms jump below, so the buttons follow that page too.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fade out buttons on last page.
                if (permissionsFragmentIncluded) {
                    // Example with 5 pages: while swiping from page 3 toward 4 at positionOffset
                    // 0.25, both buttons get alpha 0.75, falling to 0 as page 4 settles, and
                    // rising again on a swipe back.
                    if (position == adapter.getCount() - 2) {
                        skipBtn.setAlpha(1 - positionOffset);
                        nextBtn.setAlpha(1 - positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Hide buttons on last page.
                if (permissionsFragmentIncluded) {
                    // INVISIBLE keeps the buttons' layout space; returning to any earlier page
                    // sets both back to VISIBLE.
                    if (position == adapter.getCount() - 1) {
                        skipBtn.setVisibility(View.INVISIBLE);
                        nextBtn.setVisibility(View.INVISIBLE);
                    } else {
                        skipBtn.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Example with 4 pages: index 3 shows the get-started label, and onNext there
                    // leaves the intro.
                    if (position == adapter.getCount() - 1) {
                        nextBtn.setText(getString(R.string.label_get_started));
                    } else {
                        nextBtn.setText(getString(R.string.label_next));
                    }
                    // Both are always visible in this mode because onPageScrolled never fades
                    // them.
                    skipBtn.setVisibility(View.VISIBLE);
                    nextBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (getIntent().getBooleanExtra("open_perms", false)) {
            // Without the permissions page this lands on the last intro page instead.
            viewPager.setCurrentItem(adapter.getCount() - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onSkip() {
        // Check if go to last page or already finished intro.
        if (permissionsFragmentIncluded && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            viewPager.setCurrentItem(adapter.getCount() - 1, true);
        } else {
            startActivity(CollectionActivity.newIntent(this, true));
            finish();
        }
    }

    public void onNext() {

        // With the permissions page, onNext never leaves the intro; that page's own continue
        // button does.
        if (permissionsFragmentIncluded) {
            // Go to next page unless already on the last page.
            if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        } else {
            // If not showing permissions page, handle button click differently.
            if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                startActivity(CollectionActivity.newIntent(this, true));
                finish();
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_intro;
    }
}
