/*
 * Notifies one fixed node element that a neighbour was deleted; only task switch events and
 * gateways react.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service.update;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeUpdateService;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;

public class DefaultDiagramShapeUpdateService implements DiagramShapeUpdateService {

  private final NodeElement element;

  public DefaultDiagramShapeUpdateService(NodeElement element) {
    this.element = element;
  }

  @Override
  public void neighborDeleted() {
    // Both task switch kinds get their connections recomputed; other node kinds ignore the
    // notification.
    if (element instanceof TaskSwitchEvent
            || element instanceof TaskSwitchGateway) {
      ConnectionUpdateService.update(element);
    }
  }

}
