/*
 * Sets the default notification template on each task config of task-creating elements: single
 * task creators, task switch gateways and intermediate task creators. It implements
 * DefaultValueRule directly, so it performs compatibility checks and dispatch itself with
 * instanceof. Each step takes the config read from the element, produces a changed config and
 * writes the result back through the element's setter.
 */
package ch.veltavan.ivy.process.model.service.defaults.value;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class NotificationConfigRule implements DefaultInscriptionService.DefaultValueRule<BaseElement>
{

  @Override
  public boolean isCompatible(BaseElement element)
  {
    if (element instanceof SingleTaskCreator)
    {
      return true;
    }
    if (element instanceof TaskSwitchGateway)
    {
      return true;
    }
    if (element instanceof IntermediateTaskCreator)
    {
      return true;
    }
    return false;
  }

  @Override
  public void setStaticDefaults(BaseElement element)
  {
    // The checks run in this order, so an element that is both a SingleTaskCreator and one of the
    // other types is handled only as a SingleTaskCreator.
    if (element instanceof SingleTaskCreator creator)
    {
      setDefaultNotificationTemplate(creator);
    }
    else if (element instanceof TaskSwitchGateway gateway)
    {
      setDefaultNotificationTemplate(gateway);
    }
    else if (element instanceof IntermediateTaskCreator intermediateCreator)
    {
      setDefaultNotificationTemplate(intermediateCreator);
    }
  }

  private void setDefaultNotificationTemplate(SingleTaskCreator creator)
  {
    TaskConfig taskConfig = setDefaultNotificationTemplate(creator.getTaskConfig());
    creator.setTaskConfig(taskConfig);
  }

  private void setDefaultNotificationTemplate(TaskSwitchGateway gateway)
  {
    TaskConfigs taskConfigs = gateway.getTaskConfigs();
    // The TaskConfigs returned by setTaskConfig replaces the local variable on each pass, and the
    // gateway is written back only once, after the loop. If there are no task identifiers, the
    // gateway gets back the same configs it had.
    for (TaskIdentifier taskId : taskConfigs.getAllTaskIdentifiers())
    {
      TaskConfig taskConfig = taskConfigs.getTaskConfig(taskId);
      taskConfig = setDefaultNotificationTemplate(taskConfig);
      taskConfigs = taskConfigs.setTaskConfig(taskId, taskConfig);
    }
    gateway.setTaskConfigs(taskConfigs);
  }

  private void setDefaultNotificationTemplate(IntermediateTaskCreator creator)
  {
    TaskConfig taskConfig = setDefaultNotificationTemplate(creator.getTaskConfig());
    creator.setTaskConfig(taskConfig);
  }

  /**
   * Changes only the template, through NotificationConfig.template, stores the result through
   * taskConfig.notification and returns the TaskConfig that this produces.
   */
  private TaskConfig setDefaultNotificationTemplate(TaskConfig taskConfig)
  {
    NotificationConfig notificationConfig = taskConfig.notification();
    notificationConfig = notificationConfig.template(NotificationConfig.DEFAULT_TEMPLATE);
    return taskConfig.notification(notificationConfig);
  }

}
