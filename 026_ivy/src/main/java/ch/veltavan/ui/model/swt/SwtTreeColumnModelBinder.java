package ch.veltavan.ui.model.swt;

import ch.veltavan.swt.tree.TypedTreeViewerColumn;
import ch.veltavan.ui.model.UiTreeColumnModel;

/**
 * Binds a {@link UiTreeColumnModel} to a tree column: the column shows the model's text and, if
 * it has one, its tooltip. Both are read from the model for every cell, so a text provider set
 * later on the model is used as well.
 */
public class SwtTreeColumnModelBinder<T> extends SwtModelBinder<UiTreeColumnModel<T>> {

  public SwtTreeColumnModelBinder(UiTreeColumnModel<T> model) {
    super(model);
  }

  public void to(TypedTreeViewerColumn<T> column) {
    column.withTextProvider(node -> model.getValueSupplier().apply(node));
    if (model.getTooltipProvider() != null) {
      column.withToolTipProvider(node -> model.getTooltipProvider().apply(node));
    }
  }

}
