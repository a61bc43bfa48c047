/*
 * Looks up the intro screen's pager, page indicator, skip button and next button in the inflated
 * view and stores them in IntroActivity's fields. Clicks on the two buttons are routed to onSkip
 * and onNext. The activity reads these fields in onCreate, so bind must have run before then, and
 * unbind clears all four fields again.
 */
package com.solvetor.ui.intro;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.MaterialButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;
import com.solvetor.R;

public class IntroActivity$$ViewBinder<T extends IntroActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so after each findRequiredView it holds the button
        // that the following listener is attached to.
        View view;
        // Each id must exist in the bound layout, or findRequiredView fails with the quoted
        // description instead of returning null.
        view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.flexibleIndicator, "field 'indicator'");
        target.indicator = finder.castView(view, R.id.flexibleIndicator, "field 'indicator'");
        view = finder.findRequiredView(source, R.id.btn_skip, "field 'skipBtn' and method 'onSkip'");
        target.skipBtn = finder.castView(view, R.id.btn_skip, "field 'skipBtn'");
        // DebouncingOnClickListener suppresses rapid repeat clicks before calling onSkip, so a
        // double tap does not jump twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSkip();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_next, "field 'nextBtn' and method 'onNext'");
        target.nextBtn = finder.castView(view, R.id.btn_next, "field 'nextBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onNext();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // After unbind these fields are null, so the activity must not touch the views again until
        // the next bind.
        target.viewPager = null;
        target.indicator = null;
        target.skipBtn = null;
        target.nextBtn = null;
    }
}
