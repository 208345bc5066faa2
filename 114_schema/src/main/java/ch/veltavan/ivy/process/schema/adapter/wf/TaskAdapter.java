/*
 * Converts a full user task configuration to its schema and back. It covers name, description,
 * category, responsible, priority, tasklist skipping, delay, expiry, custom fields, script and
 * notification. Nested values go through new responsible, priority, custom field and notification
 * adapters, while expiry errors use the injected ErrorAdapter. An identifier set with
 * setIdentifier before toValue decides which empty config the result is built on.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.ExpirySchema;
import ch.veltavan.ivy.process.schema.wf.TaskSchema;

public class TaskAdapter implements SchemaValueAdapter<TaskConfig, TaskSchema> {

  private final ErrorAdapter errorAdapter;
  /**
   * Optional and mutable; once set, it applies to every later toValue call on this adapter.
   */
  private TaskIdentifier identifier;

  public TaskAdapter(ErrorAdapter errorAdapter) {
    this.errorAdapter = errorAdapter;
  }

  public void setIdentifier(TaskIdentifier identifier) {
    this.identifier = identifier;
  }

  @Override
  public TaskSchema toSchema(TaskConfig taskConfig) {
    var task = new TaskSchema();
    task.name = taskConfig.name().getRawMacro();
    task.description = taskConfig.description().getRawMacro();
    task.category = taskConfig.category().getRawPath();
    task.responsible = new ResponsibleAdapter().toSchema(taskConfig.responsible());
    task.priority = new PriorityAdapter().toSchema(taskConfig.priority());
    task.skipTasklist = taskConfig.isTaskListSkipped();
    task.delay = taskConfig.delay().getRawExpression();
    // Expiry bundles timeout text, error string, responsible and priority, each converted the same
    // way as its top-level counterpart.
    task.expiry = new ExpirySchema(taskConfig.expiryDelay().getRawExpression(),
            errorAdapter.toSchema(taskConfig.expiryException()),
            new ResponsibleAdapter().toSchema(taskConfig.expiryResponsible()),
            new PriorityAdapter().toSchema(taskConfig.expiryPriority()));
    task.customFields = taskConfig.customFields().stream().map(new CustomFieldAdapter()::toSchema).toList();
    // Trimmed, so surrounding whitespace in the script is lost on a round trip.
    task.code = taskConfig.script().trim();
    task.notification = new NotificationAdapter().toSchema(taskConfig.notification());
    return task;
  }

  @Override
  public TaskConfig toValue(TaskSchema task) {
    // Chosen first so that all later calls build on the identified empty config.
    var config = createConfig();
    config = config
            .setName(task.name)
            .setDescription(task.description)
            .categoryPath(new CategoryPath(task.category))
            .responsible(new ResponsibleAdapter().toValue(task.responsible))
            .setPriority(new PriorityAdapter().toValue(task.priority).getRawExpression());
    config = config
            .taskListSkipped(task.skipTasklist)
            .setDelay(task.delay);
    // task.expiry is read without a null check, so the schema must carry an expiry record.
    config = config
            .setExpiryDelay(task.expiry.timeout())
            .expiryException(errorAdapter.toValue(task.expiry.error()))
            .setExpiryResponsible(new ResponsibleAdapter().toValue(task.expiry.responsible()))
            .setExpiryPriority(new PriorityAdapter().toValue(task.expiry.priority()).getRawExpression());

    // task.customFields is streamed directly and must not be null.
    config = config.customFields(task.customFields.stream().map(new CustomFieldAdapter()::toValue).toList());
    config = config.script(task.code);
    return config.notification(new NotificationAdapter().toValue(task.notification));
  }

  /**
   * Without an identifier, the shared EMPTY config is the starting point.
   */
  private TaskConfig createConfig() {
    if (identifier == null) {
      return TaskConfig.EMPTY;
    }
    return TaskConfig.empty(identifier);
  }

}
