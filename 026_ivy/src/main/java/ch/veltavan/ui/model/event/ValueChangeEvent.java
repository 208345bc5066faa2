package ch.veltavan.ui.model.event;

import ch.veltavan.ui.model.UiWidgetModel;

/**
 * The value of a model changed. The old value is the one read before the change, or null if the
 * model had not been read before.
 */
public class ValueChangeEvent extends UiModelEvent {

  private final Object oldValue;
  private final Object newValue;

  public ValueChangeEvent(UiWidgetModel<?> source, Object oldValue, Object newValue) {
    super(source);
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public Object getOldValue() {
    return oldValue;
  }

  public Object getNewValue() {
    return newValue;
  }

}
