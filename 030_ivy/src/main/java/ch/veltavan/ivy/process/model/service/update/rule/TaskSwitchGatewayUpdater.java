/*
 * For each task config of the old gateway that has an expiry error target, sets the matching task
 * config of the new gateway to the new PID of that target. Configs are matched by task identifier.
 * The old configs are captured before the operation runs, and the context maps old PIDs to new
 * ones when the updater runs.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

public final class TaskSwitchGatewayUpdater extends ElementUpdaterRule<TaskSwitchGateway> {

  public TaskSwitchGatewayUpdater() {
    super(TaskSwitchGateway.class);
  }

  @Override
  public ElementUpdater<TaskSwitchGateway> getElementUpdater(TaskSwitchGateway oldGateway) {
    TaskConfigs oldTaskConfigs = oldGateway.getTaskConfigs();
    return (newGateway, context) -> {
      for (TaskConfig oldConfig : oldTaskConfigs) {
        PID oldError = oldConfig.expiryException().getTarget();
        // Tasks without an expiry error target need no repair.
        if (oldError == null) {
          continue;
        }
        PID newActivityPid = context.getNewPid(oldError);
        TaskIdentifier taskIdentifier = oldConfig.identifier();
        // setTaskConfigs is called once per repaired task. The config is looked up in the new
        // gateway by its identifier, so only its expiry target changes and every other setting the
        // operation produced is kept.
        newGateway.setTaskConfigs(tasks -> {
          TaskConfig newConfig = newGateway.getTaskConfigs().getTaskConfig(taskIdentifier);
          newConfig = newConfig.expiryException(newConfig.expiryException().setPID(newActivityPid));
          return tasks.setTaskConfig(taskIdentifier, newConfig);
        });
      }
    };
  }

}
