/*
 * Builds one TaskSwitchUiModel for each task config in the gateway model, keeping the model's
 * order. Each one is stored in tabs and also attached as a child, and TasksTab then binds them to
 * sub-tabs in this same order.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.task;

import ch.veltavan.ivy.designer.inscription.ui.event.task.TaskSwitchUiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.process.config.gateway.TaskSwitchGatewayConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

class TasksUiModel extends UiModel<TaskSwitchGateway,TaskSwitchGatewayConfigurator>
{
  public final List<TaskSwitchUiModel> tabs = new ArrayList<>();

  TasksUiModel(TaskSwitchGatewayConfigurator configurator)
  {
    super(configurator);
    for(TaskConfig config : model.getTaskConfigs())
    {
      // Each task gets its own modifier configurator, derived from the shared gateway
      // configurator.
      var taskModel = new TaskSwitchUiModel(configurator.toTaskModifierConfigurator(config));
      tabs.add(taskModel);
      tab.addChild(taskModel.tab);
    }
  }
}
