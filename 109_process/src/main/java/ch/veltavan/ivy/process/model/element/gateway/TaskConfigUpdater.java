/*
 * Rebuilds the task configs in the order of the given start link names, reusing each name's
 * existing config, else its disconnected one, else an empty one, then appends any leftover old
 * configs as disconnected.
 */
package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class TaskConfigUpdater
{
  private final TaskConfigs configs;

  TaskConfigUpdater(TaskConfigs configs)
  {
    this.configs = configs;
  }

  TaskConfigs update(List<String> taskStartLinkNames)
  {
    Set<TaskIdentifier> before = configs.getAllTaskIdentifiers();

    // Duplicate link names collapse to one entry at the first name's position.
    LinkedHashMap<TaskIdentifier, TaskConfig> ordered = taskStartLinkNames.stream()
      .map(pid -> TaskIdentifier.createFromLinkName(pid))
      .collect(Collectors.toMap(id -> id,
        this::getIt, (t1, t2) -> t2,
        LinkedHashMap::new));

    // Example: old configs A and B with names [A] leave B, which is kept under its disconnected
    // identifier.
    before.removeAll(ordered.keySet());
    if (!before.isEmpty())
    {
      before.forEach(id -> ordered.put(id.markDisconnected(), configs.getTaskConfig(id)));
    }
    return new TaskConfigs(ordered);
  }

  private TaskConfig getIt(TaskIdentifier id)
  {
    TaskConfig task = configs.getTaskConfig(id);
    if (task == null)
    {
      // Reconnects a config stored earlier as disconnected when its link name comes back.
      task = configs.getTaskConfig(id.markDisconnected());
    }
    if (task == null)
    {
     task = TaskConfig.empty(id);
    }
    return task;
  }

}
