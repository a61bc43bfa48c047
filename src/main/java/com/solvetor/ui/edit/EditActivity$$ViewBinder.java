/*
 * Binds the edit screen's layout views into an EditActivity's fields and connects its buttons to
 * the activity's handler methods. bind looks up each view by id, casts it where the field has a
 * specific type, and stores it on the target. The undo, draw, crop, save and cancel buttons get
 * ButterKnife debouncing listeners, which drop rapid repeat clicks before calling the matching
 * activity method. unbind clears the stored view fields.
 */
package com.solvetor.ui.edit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvetor.R;

public class EditActivity$$ViewBinder<T extends EditActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's required lookup fails when the id is missing from the layout, and the quoted
    // description names the field in that failure message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.draw, "field 'draw'");
    target.draw = finder.castView(view, R.id.draw, "field 'draw'");
    view = finder.findRequiredView(source, R.id.pencil_color, "field 'pencilColor'");
    target.pencilColor = finder.castView(view, R.id.pencil_color, "field 'pencilColor'");
    view = finder.findRequiredView(source, R.id.pencil, "field 'pencil'");
    target.pencil = finder.castView(view, R.id.pencil, "field 'pencil'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.dim_progress, "field 'dimProgressBar'");
    // This field is a plain View, so no cast step is needed.
    target.dimProgressBar = view;
    view = finder.findRequiredView(source, R.id.btn_undo, "field 'btnUndo' and method 'onUndo'");
    target.btnUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onUndo();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_draw, "field 'btnDraw' and method 'onDraw'");
    target.btnDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDraw();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_crop, "field 'btnCrop' and method 'onCrop'");
    target.btnCrop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCrop();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onSave'");
    target.btnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSave();
      }
    });
    // The cancel button gets only a click listener and is never stored, so unbind has nothing of
    // it to clear.
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are nulled here; the click listeners attached in bind stay on the
    // views.
    target.toolbar = null;
    target.draw = null;
    target.pencilColor = null;
    target.pencil = null;
    target.progressBar = null;
    target.dimProgressBar = null;
    target.btnUndo = null;
    target.btnDraw = null;
    target.btnCrop = null;
    target.btnSave = null;
  }
}
