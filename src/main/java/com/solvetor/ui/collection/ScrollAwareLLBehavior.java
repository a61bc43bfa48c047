/*
 * Hides the floating action buttons inside a LinearLayout when content scrolls down and shows them
 * again when it scrolls back up. It only follows vertical nested scrolls. The layout's selected
 * flag decides whether buttons may reappear, so a group whose flag is false stays hidden.
 */
package com.solvetor.ui.collection;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import timber.log.Timber;

public class ScrollAwareLLBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    /**
     * CoordinatorLayout needs this two-argument form to create the behavior from layout XML.
     */
    public ScrollAwareLLBehavior(Context context, AttributeSet attrs) {}

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting vertical scrolls here is what makes onNestedScroll get called for them.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        Timber.d("LL " + child.isSelected() + " " + dyConsumed + " " + child.getVisibility());
        // A positive dyConsumed means the content moved toward its end, for example a swipe up
        // that scrolls 30 pixels. Every FAB child then hides, while other children stay as they
        // are.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < child.getChildCount(); i++) {
                if (child.getChildAt(i) instanceof FloatingActionButton) {
                    ((FloatingActionButton) child.getChildAt(i)).hide();
                }
            }
        } else if (dyConsumed < 0 && child.isSelected()) {
            for (int i = 0; i < child.getChildCount(); i++) {
                // Only hidden buttons get a show call; buttons already visible are left alone.
                if (child.getChildAt(i) instanceof FloatingActionButton && child.getChildAt(i).getVisibility() != View.VISIBLE) {
                    ((FloatingActionButton) child.getChildAt(i)).show();
                }
            }
        }
    }
}
