/*
 * Base for handlers that react to connection changes of one element type; isResponsible accepts
 * that type and its subtypes.
 */
package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.process.model.BaseElement;

public abstract class ConnectElement<T extends BaseElement> {

  private final Class<T> type;

  public ConnectElement(Class<T> type) {
    this.type = type;
  }

  public boolean isResponsible(BaseElement element) {
    return type.isAssignableFrom(element.getClass());
  }

  public abstract void connectionsChanged(T element);
}
