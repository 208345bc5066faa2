/*
 * Builds the updater for a replaced task switch gateway. It walks the old gateway's task configs
 * and skips any config without an expiry error target. For each remaining config, the matching
 * task's expiry target on the new gateway is set to the pid the context gives for the old target.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class TaskSwitchGatewayUpdater extends ElementUpdaterRule<TaskSwitchGateway>
{
  public TaskSwitchGatewayUpdater()
  {
    super(TaskSwitchGateway.class);
  }

  @Override
  public ElementUpdater<TaskSwitchGateway> getElementUpdater(TaskSwitchGateway oldGateway)
  {
    // Captured when the updater is built; the loop walks these old configs each time the updater
    // runs.
    TaskConfigs oldTaskConfigs = oldGateway.getTaskConfigs();
    return (newGateway, context) ->
    {
      for (TaskConfig oldConfig : oldTaskConfigs)
      {
        var oldError = oldConfig.expiryException().getTarget();
        if (oldError == null)
        {
          continue;
        }

        var newActivityPid = context.getNewPid(oldError);
        TaskIdentifier taskIdentifier = oldConfig.identifier();
        newGateway.setTaskConfigs(tasks ->
        {
          // Looked up on the new gateway by the old config's identifier, so the pid goes onto the
          // matching new task config. Each pass stores its own change through setTaskConfigs.
          TaskConfig newConfig = newGateway.getTaskConfigs().getTaskConfig(taskIdentifier);
          newConfig = newConfig.expiryException(newConfig.expiryException().setPID(newActivityPid));
          return tasks.setTaskConfig(taskIdentifier, newConfig);
        });
      }
    };
  }
}
