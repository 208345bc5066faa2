/*
 * Converts identifier-keyed task configurations to a list of task schemas, each carrying its
 * identifier as id, and back. Every task gets a new TaskAdapter that shares the one ErrorAdapter
 * passed in.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.TaskSchema;
import ch.veltavan.ivy.process.schema.wf.TasksSchema;

import java.util.LinkedHashMap;
import java.util.stream.Collectors;

public class TasksAdapter implements SchemaValueAdapter<TaskConfigs, TasksSchema> {

  private final ErrorAdapter errorAdapter;

  public TasksAdapter(ErrorAdapter errorAdapter) {
    this.errorAdapter = errorAdapter;
  }

  @Override
  public TasksSchema toSchema(TaskConfigs configs) {
    var schema = new TasksSchema();
    // Tasks are visited in the order getTaskIdentifiers returns, which becomes the schema list
    // order.
    configs.getTaskIdentifiers().stream().forEachOrdered(id -> {
      TaskConfig config = configs.getTaskConfig(id);
      // The TaskAdapter is given no identifier here, so the id is written separately on the next
      // line.
      TaskSchema task = new TaskAdapter(errorAdapter).toSchema(config);
      task.id = id.getRawIdentifier();
      schema.add(task);
    });
    return schema;
  }

  @Override
  public TaskConfigs toValue(TasksSchema schema) {
    // For example, ids A, B, A give entries A then B, with A holding the second A's config. No
    // identifier is set on the TaskAdapter, so each config starts from TaskConfig.EMPTY and is
    // keyed only by the map.
    LinkedHashMap<TaskIdentifier, TaskConfig> configs = schema.stream().collect(
            Collectors.toMap(
            task -> new TaskIdentifier(task.id),
            task -> new TaskAdapter(errorAdapter).toValue(task),
            (t1, t2) -> t2, // always use the last
            LinkedHashMap::new)); // keep order
    return new TaskConfigs(configs);
  }

}
