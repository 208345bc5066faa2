/*
 * Gives a task switch gateway an empty task config map and an empty case config. If
 * NotificationConfigRule then runs on a gateway in that state, its loop over task identifiers
 * finds nothing to update.
 */
package ch.veltavan.ivy.process.model.service.defaults.task;

import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

import java.util.Map;

public class GatewayTasksRule extends DefaultInscriptionService.TypedDefaultValueRule<TaskSwitchGateway>
{

  public GatewayTasksRule()
  {
    super(TaskSwitchGateway.class);
  }

  @Override
  public void setStaticDefaults(TaskSwitchGateway gateway)
  {
    gateway.setTaskConfigs(new TaskConfigs(Map.of()));
    gateway.setCaseConfig(CaseConfig.EMPTY);
  }

}
