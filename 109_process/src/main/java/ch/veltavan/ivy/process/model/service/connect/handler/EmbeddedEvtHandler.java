/*
 * When connectionsChanged is called, clears an embedded start or end event's reference to an outer
 * sequence flow once that flow no longer connects to the event's parent.
 */
package ch.veltavan.ivy.process.model.service.connect.handler;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.service.connect.ConnectElement;

import java.util.Objects;

public class EmbeddedEvtHandler extends ConnectElement<EmbeddedEvent> {
  public EmbeddedEvtHandler() {
    super(EmbeddedEvent.class);
  }

  @Override
  public void connectionsChanged(EmbeddedEvent event) {
    var hasRef = event.getConnectedOuterFlowRef() != null;
    if (hasRef && isDisconnected(event)) {
      event.setConnectedOuterFlowRef(null);
    }
  }

  /**
   * True when the referenced flow is gone, when a start event's flow no longer targets the parent,
   * or when an end event's flow no longer starts from it; any other event type counts as still
   * connected.
   */
  private static boolean isDisconnected(EmbeddedEvent event) {
    SequenceFlow flow = event.getConnectedOuterSequenceFlow();
    if (flow == null) {
      return true;
    }
    if (event instanceof EmbeddedStart) {
      return !Objects.equals(flow.getTarget(), event.getParent());
    }
    if (event instanceof EmbeddedEnd) {
      return !Objects.equals(flow.getSource(), event.getParent());
    }
    return false;
  }
}
