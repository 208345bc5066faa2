/*
 * Passes connection changes on to the element handlers. For a connector, both its source and its
 * target are updated. Each element goes to every handler whose isResponsible accepts it, in list
 * order. A null connector or element is ignored.
 */
package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.service.connect.handler.JoinHandler;
import ch.veltavan.ivy.process.model.service.connect.handler.SplitHandler;
import ch.veltavan.ivy.process.model.service.connect.handler.TaskSwitchGatewayHandler;

import java.util.List;

public class ConnectionUpdateService {

  /**
   * Handlers are checked in this order, and more than one of them may act on the same element.
   */
  private static List<ConnectElement<? extends BaseElement>> HANDLERS = List.of(
          new TaskSwitchGatewayHandler(),
          new SplitHandler(),
          new JoinHandler()
          );

  public static void update(Connector connector) {
    if (connector == null) {
      return;
    }
    update(connector.getSource());
    update(connector.getTarget());
  }

  public static void update(BaseElement element) {
    if (element == null) {
      return;
    }
    HANDLERS.stream()
    .filter(handler -> handler.isResponsible(element))
    .forEach(handler -> update(handler, element));
  }

  /**
   * The raw ConnectElement type lets a BaseElement reach connectionsChanged. The isResponsible
   * filter is what ensures the element matches the handler's type.
   */
  private static void update(ConnectElement handler, BaseElement element) {
    handler.connectionsChanged(element);
  }
}
