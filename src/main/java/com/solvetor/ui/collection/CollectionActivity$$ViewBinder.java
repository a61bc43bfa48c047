/*
 * Wires a CollectionActivity to its layout. bind looks up each required view by id, stores it in
 * the matching field of the target and attaches debounced click listeners that forward to onAdd,
 * onCancel and onDelete. unbind only clears the stored fields, so the activity stops holding those
 * views.
 */
package com.solvetor.ui.collection;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvetor.R;

public class CollectionActivity$$ViewBinder<T extends CollectionActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is not found, so every id used
    // here must exist in the view hierarchy that source holds.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");

    // One view serves both as a field and as a click target, so the listener goes on the same view
    // that was just cast.
    view = finder.findRequiredView(source, R.id.fab_add, "field 'fabAdd' and method 'onAdd'");
    target.fabAdd = finder.castView(view, R.id.fab_add, "field 'fabAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onAdd();
        }
      });

    view = finder.findRequiredView(source, R.id.fabs_edit, "field 'fabsEdit'");
    target.fabsEdit = finder.castView(view, R.id.fabs_edit, "field 'fabsEdit'");

    view = finder.findRequiredView(source, R.id.layout_empty, "field 'emptyLayout'");
    // Stored as a plain View, so no cast is needed.
    target.emptyLayout = view;

    // The cancel and delete buttons are only click targets and get no field, which is why unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.fab_cancel, "method 'onCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onCancel();
        }
      });

    view = finder.findRequiredView(source, R.id.fab_delete, "method 'onDelete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onDelete();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.fabAdd = null;
    target.fabsEdit = null;
    target.emptyLayout = null;
  }
}
