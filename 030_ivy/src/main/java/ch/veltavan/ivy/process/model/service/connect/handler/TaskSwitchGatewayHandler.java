/*
 * When a task switch gateway's connections change, it first fills in missing target variable names
 * on the incoming flows, then recomputes the start links and conditions on the outgoing flows.
 */
package ch.veltavan.ivy.process.model.service.connect.handler;

import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.service.connect.ConnectElement;
import ch.veltavan.ivy.process.model.service.connect.ConnectorVarNames;
import ch.veltavan.ivy.process.model.service.connect.TasksInfo;

public class TaskSwitchGatewayHandler extends ConnectElement<TaskSwitchGateway> {

  public TaskSwitchGatewayHandler() {
    super(TaskSwitchGateway.class);
  }

  @Override
  public void connectionsChanged(TaskSwitchGateway element) {
    new ConnectorVarNames(element).updateIn();
    TasksInfo.updateOutLinks(element);
  }

}
