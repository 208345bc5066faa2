package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.ivy.process.acl.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeUpdateService;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;

/**
 * The DiagramShapeUpdateServiceZ can be used to trigger diagram update actions for the shape
 * of a {@link NodeElement} of a {@link ProcessZ} when a neighbor of the element is deleted.
 */
public class DiagramShapeUpdateServiceZ implements DiagramShapeUpdateService
{
  private ProcessZ process;
  private NodeElement element;

  public DiagramShapeUpdateServiceZ(ProcessZ process, NodeElement element)
  {
    this.process = process;
    this.element = element;
  }

  @Override
  public void neighborDeleted()
  {
    // Only task switch events and gateways are refreshed when a neighbor is deleted; all other
    // elements are left as they are.
    if (element instanceof TaskSwitchEvent || element instanceof TaskSwitchGateway)
    {
      new ProcessEnvironmentZ(process.getLegacyAPI().getZObject()).getConfigurator().updateElement(element.getLegacyAPI().getZObject());
    }
  }
}
