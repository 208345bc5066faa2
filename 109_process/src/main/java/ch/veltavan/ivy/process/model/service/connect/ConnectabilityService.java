package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.end.EndEvent;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;
import ch.veltavan.ivy.process.model.element.gateway.MultipleOutputsGateway;

import java.util.List;

/**
 * Checks whether elements accept further outgoing or incoming flows.
 */
public class ConnectabilityService {

  /**
   * End events accept no outgoing flow; other elements accept one, except gateways with
   * multiple outputs and embedded processes, which accept any number.
   */
  public boolean acceptsOutgoing(NodeElement from) {
    if (from instanceof EndEvent) {
      return false;
    }
    // Once an element has an outgoing flow, only multiple-output gateways and embedded process
    // elements accept more.
    List<SequenceFlow> outs = from.getOutgoing();
    if (outs.isEmpty()) {
      return true;
    }
    if (from instanceof MultipleOutputsGateway
            || from instanceof EmbeddedProcessElement) {
      return true;
    }
    return false;
  }

  /**
   * Start events, boundary events and annotations take no incoming flow. All other elements accept
   * any number.
   */
  public boolean acceptsIncoming(HierarchicElement to) {
    if (to instanceof StartEvent) {
      return false;
    }
    if (to instanceof BoundaryEvent) {
      return false;
    }
    if (to instanceof ProcessAnnotation) {
      return false;
    }
    return true;
  }

}
