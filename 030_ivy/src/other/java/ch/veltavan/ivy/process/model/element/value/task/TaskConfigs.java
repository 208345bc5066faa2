/*
 * Holds task configs by identifier in one map; setTaskConfig copies it into a LinkedHashMap and
 * returns a new collection, so the original map is not changed.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collection of {@link TaskConfig}s
 */
public class TaskConfigs extends SimpleValueObject<Map<TaskIdentifier, TaskConfig>> implements Iterable<TaskConfig>
{
  public TaskConfigs(Map<TaskIdentifier, TaskConfig> value)
  {
    super(value);
  }

  public Set<TaskIdentifier> getTaskIdentifiers()
  {
    return getValue().keySet();
  }

  public TaskConfig getTaskConfig(TaskIdentifier taskIdentifier)
  {
    return getValue().get(taskIdentifier);
  }

  @Override
  public Iterator<TaskConfig> iterator()
  {
    // The unmodifiable view makes the iterator's remove throw UnsupportedOperationException.
    return Collections.unmodifiableCollection(getValue().values()).iterator();
  }

  public TaskConfigs setTaskConfig(TaskIdentifier taskId, TaskConfig newConfig)
  {
    Map<TaskIdentifier, TaskConfig> updated = new LinkedHashMap<>(getValue());
    // Replacing an existing identifier keeps its place in the iteration order, while a new
    // identifier is appended at the end.
    updated.put(taskId, newConfig);
    return new TaskConfigs(updated);
  }
}
