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
 * Reflects the side-effects of connections.
 */
public class ConnectionUpdateService {

  /**
   * Handlers are notified in list order, and an element matching several handlers is notified by
   * each of them.
   */
  private static List<ConnectElement<? extends BaseElement>> HANDLERS =
          List.of(new TaskSwitchGatewayHandler(), new SplitHandler(),
                  new JoinHandler(), new EmbeddedEvtHandler());

  /**
   * Collects all elements connected by a connector and notifies their ConnectElement handlers
   * 
   * @param connector the connector delta, which triggers update on the source / target
   */
  public static void update(Connector connector) {
    collect(connector).stream().forEach(ConnectionUpdateService::update);
  }

  /**
   * Collects both elements as well as embedded elements, if applicable
   */
  public static List<BaseElement> collect(Connector connector) {
    if (connector == null) {
      return List.of();
    }
    // List.of rejects nulls, so both source and target must be set. The copy makes the list
    // growable for the embedded ends.
    List<BaseElement> connected = new ArrayList<>(List.of(connector.getSource(), connector.getTarget()));
    if (connector instanceof SequenceFlow) {
      SequenceFlow flow = (SequenceFlow) connector;
      flow.getEmbeddedTarget().ifPresent(connected::add);
      flow.getEmbeddedSource().ifPresent(connected::add);
    }
    return connected;
  }

  /**
   * Notifies one element that one of its connections has changed.
   * @param element the element whose connections changed
   */
  public static void update(BaseElement element) {
    // A null element, such as an absent embedded end, is skipped.
    if (element == null) {
      return;
    }
    HANDLERS.stream().filter(v -> v.isResponsible(element))
            .forEach(v -> ConnectionUpdateService.update(v, element));
  }

  /**
   * Raw type so a BaseElement can be passed. The isResponsible filter guarantees the element has
   * the handler's type.
   */
  private static void update(ConnectElement handler, BaseElement element) {
    handler.connectionsChanged(element);
  }

}
