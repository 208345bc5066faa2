package ch.veltavan.ui.model.event;

import ch.veltavan.ui.model.UiWidgetModel;

/**
 * The selected row of a table model changed.
 */
public class SelectionChangeEvent extends UiModelEvent {

  public SelectionChangeEvent(UiWidgetModel<?> source) {
    super(source);
  }

}
