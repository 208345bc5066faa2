/*
 * Holds task configs keyed by identifier, in map order. Keys ending with the disconnected marker
 * are kept but hidden from iteration and from getTaskIdentifiers.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A sequential collection of {@link TaskConfig}
 *
 */
public record TaskConfigs(Map<TaskIdentifier, TaskConfig> configs) implements Iterable<TaskConfig> {

  public Set<TaskIdentifier> getTaskIdentifiers() {
    return configs.keySet()
        .stream()
        .filter(id -> !id.isDisconnected())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public Set<TaskIdentifier> getAllTaskIdentifiers() {
    // Unlike getTaskIdentifiers, this includes disconnected identifiers and returns the map's own
    // key view.
    return configs.keySet();
  }

  public TaskConfig getTaskConfig(TaskIdentifier taskIdentifier) {
    return configs.get(taskIdentifier);
  }

  @Override
  public Iterator<TaskConfig> iterator() {
    var active = getTaskIdentifiers();
    var activeConfigs = configs.entrySet().stream()
            .filter(et -> active.contains(et.getKey()))
            .map(Map.Entry::getValue)
            .collect(Collectors.toCollection(LinkedList::new));
    return activeConfigs.iterator();
  }

  public TaskConfigs setTaskConfig(TaskIdentifier taskId, TaskConfig newConfig) {
    // Copies the map so this instance stays unchanged. Putting an existing key replaces its value
    // at its old position, while a new key goes last.
    var updated = new LinkedHashMap<>(configs);
    updated.put(taskId, newConfig);
    return new TaskConfigs(updated);
  }

}
