package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.service.connect.handler.EmbeddedEvtHandler;
import ch.veltavan.ivy.process.model.service.connect.handler.JoinHandler;
import ch.veltavan.ivy.process.model.service.connect.handler.SplitHandler;
import ch.veltavan.ivy.process.model.service.connect.handler.TaskSwitchGatewayHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates the helper structures of elements after their connections changed.
 */
public class ConnectionUpdateService {

  /**
   * Handlers run in this order, and every handler that is responsible for an element is called,
   * not just the first.
   */
  private static List<ConnectElement<? extends BaseElement>> HANDLERS = List.of(
    new TaskSwitchGatewayHandler(),
    new SplitHandler(),
    new JoinHandler(),
    new EmbeddedEvtHandler()
    );

  /**
   * Updates a connected elements helper structure
   * @param connector - updated connector; if null its a noop
   */
  public static void update(Connector connector) {
    // The list is not de-duplicated, so an element that is both source and target is updated
    // twice.
    collect(connector).forEach(ConnectionUpdateService::update);
  }

  public static List<BaseElement> collect(Connector connector) {
    if (connector == null) {
      return List.of();
    }
    // List.of rejects null, so source and target must be set. The ArrayList copy is needed because
    // embedded ends are appended.
    List<BaseElement> connected = new ArrayList<>(List.of(connector.getSource(), connector.getTarget()));
    if (connector instanceof SequenceFlow flow) {
      flow.getEmbeddedTarget().ifPresent(connected::add);
      flow.getEmbeddedSource().ifPresent(connected::add);
    }
    return connected;
  }

  /**
   * Updates the attachements of an element through all responsible handlers
   * @param element - if null its a noop
   */
  public static void update(BaseElement element) {
    if (element == null) {
      return;
    }
    // isResponsible is checked before calling a handler, which is what makes the unchecked call
    // below hold.
    HANDLERS.stream()
    .filter(handler -> handler.isResponsible(element))
    .forEach(handler -> update(handler, element));
  }

  /**
   * The handler list holds wildcard types, so the call goes through a raw type.
   */
  @SuppressWarnings("unchecked")
  private static void update(@SuppressWarnings("rawtypes") ConnectElement handler, BaseElement element) {
    handler.connectionsChanged(element);
  }


}
