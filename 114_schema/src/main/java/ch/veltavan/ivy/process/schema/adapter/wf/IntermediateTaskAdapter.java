/*
 * Converts the reduced task configuration of an intermediate task. Only name, description,
 * category, custom fields and script are mapped; the responsible, priority, expiry and
 * notification handled by TaskAdapter are not.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.TaskSchema;

public class IntermediateTaskAdapter implements SchemaValueAdapter<TaskConfig, TaskSchema> {

  /**
   * One instance serves both directions, since the custom field adapter keeps no state.
   */
  private final CustomFieldAdapter fields = new CustomFieldAdapter();

  @Override
  public TaskSchema toSchema(TaskConfig taskConfig) {
    var task = new TaskSchema();
    task.name = taskConfig.name().getRawMacro();
    task.description = taskConfig.description().getRawMacro();
    task.category = taskConfig.category().getRawPath();
    task.customFields = taskConfig.customFields().stream().map(fields::toSchema).toList();
    // The script is trimmed on write, so leading and trailing whitespace does not survive a round
    // trip.
    task.code = taskConfig.script().trim();
    return task;
  }

  @Override
  public TaskConfig toValue(TaskSchema task) {
    var config = TaskConfig.EMPTY
            .setName(task.name)
            .setDescription(task.description)
            .categoryPath(new CategoryPath(task.category));
    // task.customFields is streamed directly, so it must not be null.
    config = config.customFields(task.customFields.stream().map(fields::toValue).toList());
    return config.script(task.code);
  }

}
