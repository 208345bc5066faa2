/*
 * Remaps the expiry-exception target of a task-creating element onto its new copy: the old target
 * is captured when the updater is built, and the returned updater sets the new element's expiry
 * exception to the pid the context maps that target to.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class TaskSwitchUpdater extends ElementUpdaterRule<SingleTaskCreator> {

  public TaskSwitchUpdater() {
    super(SingleTaskCreator.class);
  }

  @Override
  public ElementUpdater<SingleTaskCreator> getElementUpdater(SingleTaskCreator oldTaskSwitch) {
    TaskConfig oldTaskConfig = oldTaskSwitch.getTaskConfig();
    // A missing task config or missing expiry target yields a no-op updater, so the new element
    // stays unchanged.
    if (oldTaskConfig == null) {
      return (creator, context) -> {};
    }
    var oldError = oldTaskConfig.expiryException().getTarget();
    if (oldError == null) {
      return (creator, context) -> {};
    }
    return (newTaskSwitch, context) -> {
      var newActivityPid = context.getNewPid(oldError);
      // The new element's own config is the base, so only its expiry-exception pid changes and its
      // other settings are kept.
      TaskConfig taskConfig = newTaskSwitch.getTaskConfig();
      newTaskSwitch.setTaskConfig(taskConfig.expiryException(taskConfig.expiryException().setPID(newActivityPid)));
    };
  }

}
