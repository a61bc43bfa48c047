/*
 * Looks up the permissions page's four buttons and stores them in IntroPermissionsFragment. Clicks
 * on the off-state camera button go to onAccessCamera, and clicks on the on-state continue button
 * go to onContinue. unbind clears all four fields.
 */
package com.solvetor.ui.intro;

import android.support.v7.widget.MaterialButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvetor.R;

public class IntroPermissionsFragment$$ViewBinder<T extends IntroPermissionsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each id must exist in the bound layout, or findRequiredView fails with the quoted
        // description.
        view = finder.findRequiredView(source, R.id.btn_access_camera_off, "field 'accessCameraBtnOff' and method 'onAccessCamera'");
        target.accessCameraBtnOff = finder.castView(view, R.id.btn_access_camera_off, "field 'accessCameraBtnOff'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAccessCamera();
            }
        });
        // The on-state camera button and the off-state continue button get no listener, so taps on
        // them do nothing.
        view = finder.findRequiredView(source, R.id.btn_access_camera_on, "field 'accessCameraBtnOn'");
        target.accessCameraBtnOn = finder.castView(view, R.id.btn_access_camera_on, "field 'accessCameraBtnOn'");
        view = finder.findRequiredView(source, R.id.btn_continue_on, "field 'continueBtnOn' and method 'onContinue'");
        target.continueBtnOn = finder.castView(view, R.id.btn_continue_on, "field 'continueBtnOn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContinue();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_continue_off, "field 'continueBtnOff'");
        target.continueBtnOff = finder.castView(view, R.id.btn_continue_off, "field 'continueBtnOff'");
    }

    @Override
    public void unbind(T target) {
        // Once these are null, showAndHideButton must not be reached, since it dereferences both
        // buttons it receives.
        target.accessCameraBtnOff = null;
        target.accessCameraBtnOn = null;
        target.continueBtnOn = null;
        target.continueBtnOff = null;
    }
}
