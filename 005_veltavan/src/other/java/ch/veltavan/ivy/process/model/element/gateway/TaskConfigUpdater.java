/*
 * Rebuilds a gateway's task configs from a new list of ".ivp" link names. Tasks still listed keep
 * their config, new tasks get an empty one, and tasks no longer listed are added at the end under
 * disconnected identifiers.
 */
package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class TaskConfigUpdater {

  private final TaskConfigs configs;

  TaskConfigUpdater(TaskConfigs configs) {
    this.configs = configs;
  }

  TaskConfigs update(List<String> taskStartLinkNames) {
    Set<TaskIdentifier> before = configs.getAllTaskIdentifiers();
    // Map order follows the link names, and a repeated name keeps its first position. For example,
    // old {TaskA, TaskB} with ["TaskB.ivp", "TaskC.ivp"] yields TaskB, TaskC, TaskA.off.
    LinkedHashMap<TaskIdentifier, TaskConfig> ordered = taskStartLinkNames.stream()
            .map(TaskIdentifier::createFromLinkName)
            .collect(Collectors.toMap(
                    id -> id,
                    this::getIt,
                    (config, replacement) -> replacement,
                    LinkedHashMap::new));
    // add all disconnected tasks to the end
    before.removeAll(ordered.keySet());
    if (!before.isEmpty()) {
      before.forEach(id -> ordered.put(id.markDisconnected(), configs.getTaskConfig(id)));
    }
    return new TaskConfigs(ordered);
  }

  private TaskConfig getIt(TaskIdentifier id) {
    TaskConfig task = configs.getTaskConfig(id);
    // Falls back to the disconnected form, so a task dropped earlier gets its old config back when
    // it is linked again.
    if (task == null) {
      task = configs.getTaskConfig(id.markDisconnected());
    }
    if (task == null) {
      task = TaskConfig.empty(id);
    }
    return task;
  }

}
