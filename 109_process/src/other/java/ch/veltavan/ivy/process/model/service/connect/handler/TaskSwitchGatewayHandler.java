/*
 * Reacts to connection changes on a TaskSwitchGateway in two steps: ConnectorVarNames.updateIn
 * runs first, then TasksGateway.updateOutLinks, each on a new helper built for the element, so no
 * state carries over between calls.
 */
package ch.veltavan.ivy.process.model.service.connect.handler;

import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.service.connect.ConnectElement;
import ch.veltavan.ivy.process.model.service.connect.ConnectorVarNames;
import ch.veltavan.ivy.process.model.service.connect.TasksGateway;

public class TaskSwitchGatewayHandler extends ConnectElement<TaskSwitchGateway> {
  public TaskSwitchGatewayHandler() {
    super(TaskSwitchGateway.class);
  }

  @Override
  public void connectionsChanged(TaskSwitchGateway element) {
    new ConnectorVarNames(element).updateIn();
    new TasksGateway(element).updateOutLinks();
  }
}
