package ch.veltavan.ui.model;

import ch.veltavan.ui.model.event.UiModelEvent;

/**
 * Gets the events of a {@link UiWidgetModel}: value, validation, enable, visibility and selection
 * changes.
 */
public interface UiModelListener {

  void modelChanged(UiModelEvent event);

}
