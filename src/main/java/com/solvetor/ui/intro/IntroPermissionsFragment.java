/*
 * Shows the camera permission page as two button pairs, access camera and continue, each with an
 * off and an on variant. One button of each pair is kept visible to match the current camera
 * permission. onResume and setUserVisibleHint both refresh the pairs without animation, together
 * covering either order of resume and visibility. A grant from the dialog result, or a tap when
 * access is already held, switches both pairs to their on variants with a 500 ms cross-fade.
 * Continue opens CollectionActivity and finishes the host activity.
 */
package com.solvetor.ui.intro;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.MaterialButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.solvetor.R;
import com.solvetor.ui.BaseFragment;
import com.solvetor.ui.collection.CollectionActivity;

public class IntroPermissionsFragment extends BaseFragment {
    /**
     * Request code sent with the camera request; onRequestPermissionsResult does not compare it
     * and instead re-reads the permission state.
     */
    public static final int REQUEST_PERMISSION = 1534;

    /**
     * Off and on variants of each button; showAndHideButton shows one button of a pair and sets
     * the other to GONE.
     */
    MaterialButton accessCameraBtnOff;

    MaterialButton accessCameraBtnOn;

    MaterialButton continueBtnOn;

    MaterialButton continueBtnOff;

    @Override
    public void onResume() {
        super.onResume();
        // The pager may resume this page before it is shown, so the refresh waits for the
        // visibility hint; setUserVisibleHint covers the opposite order.
        if (getUserVisibleHint()) {
            if (ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showAndHideButton(accessCameraBtnOff, accessCameraBtnOn, false);
                showAndHideButton(continueBtnOff, continueBtnOn, false);
            } else {
                showAndHideButton(accessCameraBtnOn, accessCameraBtnOff, false);
                showAndHideButton(continueBtnOn, continueBtnOff, false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hints that arrive before resume are left to onResume, so this branch only refreshes for
        // hints delivered while resumed.
        if (isResumed()) {
            if (ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showAndHideButton(accessCameraBtnOff, accessCameraBtnOn, false);
                showAndHideButton(continueBtnOff, continueBtnOn, false);
            } else {
                showAndHideButton(accessCameraBtnOn, accessCameraBtnOff, false);
                showAndHideButton(continueBtnOn, continueBtnOff, false);
            }
        }
    }

    public void onContinue() {
        // The host activity is finished after starting the next screen, so going back does not
        // return to the intro.
        startActivity(CollectionActivity.newIntent(getBaseActivity(), true));
        getBaseActivity().finish();
    }

    public void onAccessCamera() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request goes through the host activity, so the result reaches
            // IntroActivity.onRequestPermissionsResult, which forwards it to this page as the last
            // item.
            ActivityCompat.requestPermissions(getBaseActivity(),
                    new String[]{ Manifest.permission.CAMERA }, REQUEST_PERMISSION);
        }
        else {
            showAndHideButton(accessCameraBtnOn, accessCameraBtnOff, true);
            showAndHideButton(continueBtnOn, continueBtnOff, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant changes the buttons; on denial the off variants stay and the user can tap
        // again.
        if (ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showAndHideButton(accessCameraBtnOn, accessCameraBtnOff, true);
            showAndHideButton(continueBtnOn, continueBtnOff, true);
        }
    }

    private void showAndHideButton(final MaterialButton toShow, final MaterialButton toHide, boolean animate) {

        // Don't do anything if already shown or hidden the same state button.
        if (toShow.getVisibility() == View.VISIBLE && toHide.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!animate) {
            // Hide unused button immediately without animation.
            toHide.setAlpha(0f);
            toHide.setVisibility(View.GONE);
            toShow.setAlpha(1f);
            toShow.setVisibility(View.VISIBLE);
        } else {
            // Animate buttons switching color (on or off).
            MaterialButtonColorAnimation animation = new MaterialButtonColorAnimation(getContext(), toHide, toShow);
            // Both alphas follow interpolatedTime over 500 ms; at 0.3 the shown button is at alpha
            // 0.3 and the hidden one at 0.7.
            animation.setDuration(500L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Both buttons are made visible before the first frame so the cross-fade can
                    // be seen, starting with the hidden button opaque and the shown one
                    // transparent.
                    toHide.setAlpha(1f);
                    toHide.setVisibility(View.VISIBLE);
                    toShow.setAlpha(0f);
                    toShow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // toHide leaves the layout, while toShow keeps the alpha set by the final
                    // frame.
                    toHide.setVisibility(View.GONE);
                    toShow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The animation runs on toHide, yet applyTransformation sets both buttons' alpha, so
            // one animation drives the whole pair.
            toHide.startAnimation(animation);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_intro_permissions;
    }

    /**
     * Cross-fades two buttons by alpha: the second constructor argument fades from 1 to 0 and the
     * third from 0 to 1 over the animation's time.
     */
    public static class MaterialButtonColorAnimation extends Animation {
        MaterialButton materialButtonOff;
        MaterialButton materialButtonOn;

        public MaterialButtonColorAnimation(Context context, MaterialButton materialButtonOff, MaterialButton materialButtonOn) {
            this.materialButtonOff = materialButtonOff;
            this.materialButtonOn = materialButtonOn;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            materialButtonOn.setAlpha(interpolatedTime);
            materialButtonOff.setAlpha(1f - interpolatedTime);
        }
    }
}
