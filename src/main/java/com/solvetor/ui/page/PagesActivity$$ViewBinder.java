/*
 * Binds PagesActivity's toolbar and view pager fields, and routes clicks on the delete, modify and
 * close buttons to onDelete, onModify and onClose. Each listener is a DebouncingOnClickListener,
 * so rapid repeated taps collapse into one call.
 */
package com.solvetor.ui.page;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvetor.R;

public class PagesActivity$$ViewBinder<T extends PagesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.<ViewPager>castView(view, R.id.view_pager, "field 'viewPager'");
    // The buttons are looked up but not stored in the target; only their listeners refer to the
    // activity.
    view = finder.findRequiredView(source, R.id.btn_delete, "method 'onDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDelete();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_modify, "method 'onModify'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onModify();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClose();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
  }
}
