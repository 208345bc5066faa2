/*
 * Handles any SingleTaskCreator. When the old element's task config has an expiry error target,
 * the new element's expiry target is set to that target's new PID. In every other case this rule
 * returns a no-op updater, so it never returns null.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;
import ch.veltavan.ivy.process.model.value.PID;

public final class TaskSwitchUpdater extends ElementUpdaterRule<SingleTaskCreator> {

  public TaskSwitchUpdater() {
    super(SingleTaskCreator.class);
  }

  @Override
  public ElementUpdater<SingleTaskCreator> getElementUpdater(SingleTaskCreator oldTaskSwitch) {
    TaskConfig oldTaskConfig = oldTaskSwitch.getTaskConfig();
    // An element with no task config, or one with no expiry target, has nothing to repair.
    if (oldTaskConfig == null) {
      return (newElement, context) -> {};
    }
    PID oldError = oldTaskConfig.expiryException().getTarget();
    if (oldError == null) {
      return (newElement, context) -> {};
    }
    return (newTaskSwitch, context) -> {
      // The new PID is looked up here because the old-to-new mapping exists only after the
      // operation has run.
      PID newActivityPid = context.getNewPid(oldError);
      TaskConfig taskConfig = newTaskSwitch.getTaskConfig();
      newTaskSwitch.setTaskConfig(taskConfig.expiryException(taskConfig.expiryException().setPID(newActivityPid)));
    };
  }

}
