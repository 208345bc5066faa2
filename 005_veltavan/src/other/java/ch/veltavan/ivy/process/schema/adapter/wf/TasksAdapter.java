/*
 * Converts task configurations keyed by identifier to a list of task schemas and back. Each task
 * is delegated to a fresh TaskAdapter that shares the injected ErrorAdapter. Order follows
 * identifier order going out and list order coming back.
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
    configs.getTaskIdentifiers().stream().forEachOrdered(id -> {
      TaskConfig config = configs.getTaskConfig(id);
      TaskSchema task = new TaskAdapter(this.errorAdapter).toSchema(config);
      // The id is set after conversion, so the schema's id always comes from the identifier's raw
      // text.
      task.id = id.getRawIdentifier();
      schema.add(task);
    });
    return schema;
  }

  @Override
  public TaskConfigs toValue(TasksSchema schema) {
    // Tasks whose identifiers compare equal merge into one entry. That entry keeps the first
    // position and the later task's config.
    var configs = schema.stream()
        .collect(Collectors.toMap(
           task -> new TaskIdentifier(task.id),
           task -> new TaskAdapter(errorAdapter).toValue(task),
           (config, t2) -> t2,
           LinkedHashMap::new
        ));
    return new TaskConfigs(configs);
  }

}
