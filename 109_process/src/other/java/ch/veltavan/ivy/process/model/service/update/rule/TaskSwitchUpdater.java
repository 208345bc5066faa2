/*
 * Remaps the expiry error target of a single task creator's task config to its new pid. The old
 * config and its target are read when the updater is built. A missing config or a missing target
 * gives a no-op updater.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class TaskSwitchUpdater extends ElementUpdaterRule<SingleTaskCreator>
{
  public TaskSwitchUpdater()
  {
    super(SingleTaskCreator.class);
  }

  @Override
  public ElementUpdater<SingleTaskCreator> getElementUpdater(SingleTaskCreator oldTaskSwitch)
  {
    var oldTaskConfig = oldTaskSwitch.getTaskConfig();
    if (oldTaskConfig == null)
    {
      return (newElement, context) -> {};
    }
    var oldError = oldTaskConfig.expiryException().getTarget();
    if (oldError == null)
    {
      return (newElement, context) -> {};
    }
    return (newTaskSwitch, context) ->
    {
      var newActivityPid = context.getNewPid(oldError);
      var taskConfig = newTaskSwitch.getTaskConfig();
      // The config with the remapped expiry exception is set back on the element.
      newTaskSwitch.setTaskConfig(taskConfig.expiryException(taskConfig.expiryException().setPID(newActivityPid)));
    };
  }
}
