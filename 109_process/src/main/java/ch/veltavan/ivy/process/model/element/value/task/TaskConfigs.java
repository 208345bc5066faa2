package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Configuration of all execution task in the process
 */
public class TaskConfigs extends SimpleValueObject<Map<TaskIdentifier, TaskConfig>> implements Iterable<TaskConfig> {

  public TaskConfigs(Map<TaskIdentifier, TaskConfig> value) {
    super(value);
  }

  /**
   * The ordered set of all <b>active</b> task (Preserve order to have a deterministic sequence). 
   * See also {@link #getAllTaskIdentifiers()} to get all task 
   * @return the set of active task
   */
  public Set<TaskIdentifier> getTaskIdentifiers() {
    // Order follows the key order of the backing map. LinkedHashSet keeps that order, and
    // identifiers ending in ".off" are dropped.
    return getValue().keySet().stream()
        .filter(Predicate.not(TaskIdentifier::isDisconnected))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }
  
  public Set<TaskIdentifier> getAllTaskIdentifiers() {
    // Also contains disconnected identifiers. This is the map's own key set, not a copy.
    return getValue().keySet();
  }

  /**
   * DO NOT MISS-USE
   * @param taskIdentifier id of which to receive its config
   * @return the task config. May return null if unmapped
   */
  public TaskConfig getTaskConfig(TaskIdentifier taskIdentifier) {
    return getValue().get(taskIdentifier);
  }
  
  /**
   * @return the task configs in the deterministic order of the task identifiers
   */
  @Override
  public Iterator<TaskConfig> iterator() {
    var active = getTaskIdentifiers();
    Map<TaskIdentifier, TaskConfig> all = getValue();
    // Walks the map entries rather than the active set, so configs come out in map order. Only
    // entries with an active key are kept.
    var activeConfigs = all.entrySet().stream()
      .filter(et -> active.contains(et.getKey()))
      .map(Map.Entry::getValue)
      .collect(Collectors.toCollection(LinkedList::new));
    return activeConfigs.iterator();
  }
  
  /**
   * @return a new TaskConfigs
   */
  public TaskConfigs setTaskConfig(TaskIdentifier taskId, TaskConfig newConfig) {
    // Copies the map so this instance never changes. An existing key keeps its position, and a new
    // key is appended last.
    var updated = new LinkedHashMap<>(getValue());
    updated.put(taskId, newConfig);
    return new TaskConfigs(updated);
  }

}
