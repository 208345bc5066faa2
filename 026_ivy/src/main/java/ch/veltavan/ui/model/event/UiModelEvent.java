package ch.veltavan.ui.model.event;

import ch.veltavan.ui.model.UiWidgetModel;

/**
 * Base of all events a {@link UiWidgetModel} sends to its listeners.
 */
public abstract class UiModelEvent {

  private final UiWidgetModel<?> source;

  protected UiModelEvent(UiWidgetModel<?> source) {
    this.source = source;
  }

  /**
   * The model that sent the event.
   */
  public UiWidgetModel<?> getSource() {
    return source;
  }

}
