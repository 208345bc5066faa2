package ch.veltavan.ui.model.event;

import ch.veltavan.ui.model.UiWidgetModel;

/**
 * A model was shown or hidden; {@link UiWidgetModel#isVisible()} tells which.
 */
public class VisibleChangeEvent extends UiModelEvent {

  public VisibleChangeEvent(UiWidgetModel<?> source) {
    super(source);
  }

}
