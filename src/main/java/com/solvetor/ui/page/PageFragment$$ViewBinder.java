/*
 * Binds PageFragment's preview and progress bar fields to the R.id.preview and R.id.progress views
 * of the given source, casting each to its field type; unbind sets both fields back to null.
 */
package com.solvetor.ui.page;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.solvetor.R;
import com.solvetor.ui.view.TouchImageView;

public class PageFragment$$ViewBinder<T extends PageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.<TouchImageView>castView(view, R.id.preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.<ProgressBar>castView(view, R.id.progress, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.preview = null;
    target.progressBar = null;
  }
}
