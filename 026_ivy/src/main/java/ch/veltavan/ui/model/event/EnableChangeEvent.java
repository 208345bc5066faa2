package ch.veltavan.ui.model.event;

import ch.veltavan.ui.model.UiWidgetModel;

/**
 * A model was enabled or disabled; {@link UiWidgetModel#isEnabled()} tells which.
 */
public class EnableChangeEvent extends UiModelEvent {

  public EnableChangeEvent(UiWidgetModel<?> source) {
    super(source);
  }

}
