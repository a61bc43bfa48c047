/*
 * Connects CaptureActivity to its layout. The captured-photo view is placed in capturedView, and
 * the close and take-photo buttons are wired to onClose and onTakePhoto. findRequiredView throws
 * when an id is missing from the layout. The debouncing listener drops repeated taps that arrive
 * in quick succession. unbind clears capturedView only, and the click listeners stay attached to
 * their views.
 */
package com.solvetor.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvetor.R;

public class CaptureActivity$$ViewBinder<T extends CaptureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.captured_photo_view, "field 'capturedView'");
    target.capturedView = finder.castView(view, R.id.captured_photo_view, "field 'capturedView'");
    view = finder.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClose();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_take_photo, "method 'onTakePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onTakePhoto();
      }
    });
  }

  @Override public void unbind(T target) {
    target.capturedView = null;
  }
}
