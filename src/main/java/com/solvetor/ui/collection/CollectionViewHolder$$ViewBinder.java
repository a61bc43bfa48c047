/*
 * Binds a CollectionViewHolder's image, click and select views by id, failing if any is missing
 * from the item view, and unbind clears all three.
 */
package com.solvetor.ui.collection;

import android.view.View;

import butterknife.ButterKnife;

import com.solvetor.R;

public class CollectionViewHolder$$ViewBinder<T extends CollectionViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    // Only the image needs a cast; the click and select views are used as plain Views.
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");

    view = finder.findRequiredView(source, R.id.click, "field 'clickView'");
    target.clickView = view;

    view = finder.findRequiredView(source, R.id.select, "field 'selectView'");
    target.selectView = view;
  }

  @Override
  public void unbind(T target) {
    target.imageView = null;
    target.clickView = null;
    target.selectView = null;
  }
}
