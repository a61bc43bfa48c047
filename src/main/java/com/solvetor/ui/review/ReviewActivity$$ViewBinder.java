/*
 * Binds ReviewActivity's toolbar, zoomable preview, progress bar and dim overlay. It also stores
 * the retake, save and edit buttons while routing their clicks to onRetake, onSave and onEdit.
 * Each listener is debounced, so quick repeated taps reach the activity once.
 */
package com.solvetor.ui.review;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvetor.R;
import com.solvetor.ui.view.TouchImageView;

public class ReviewActivity$$ViewBinder<T extends ReviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.<TouchImageView>castView(view, R.id.preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.<ProgressBar>castView(view, R.id.progress, "field 'progressBar'");
    // The dim overlay is kept as a plain View because the activity only animates it and changes
    // its visibility.
    view = finder.findRequiredView(source, R.id.dim_progress, "field 'dimProgressBar'");
    target.dimProgressBar = view;
    // Each button is stored as well as wired because the activity keeps it unclickable until the
    // image has loaded.
    view = finder.findRequiredView(source, R.id.btn_retake, "field 'btnRetake' and method 'onRetake'");
    target.btnRetake = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onRetake();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onSave'");
    target.btnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSave();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_edit, "field 'btnModify' and method 'onEdit'");
    target.btnModify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onEdit();
      }
    });
  }

  /**
   * All seven fields are cleared; listeners set during bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.preview = null;
    target.progressBar = null;
    target.dimProgressBar = null;
    target.btnRetake = null;
    target.btnSave = null;
    target.btnModify = null;
  }
}
