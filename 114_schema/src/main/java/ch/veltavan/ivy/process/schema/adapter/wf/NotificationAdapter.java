/*
 * Copies a task's notification settings, the suppress flag and the template, between model and
 * schema. The constructor takes the template first and the flag second.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.NotificationSchema;

public class NotificationAdapter implements SchemaValueAdapter<NotificationConfig, NotificationSchema> {

  @Override
  public NotificationSchema toSchema(NotificationConfig config) {
    var schema = new NotificationSchema();
    schema.suppress = config.suppress();
    schema.template = config.template();
    return schema;
  }

  @Override
  public NotificationConfig toValue(NotificationSchema schema) {
    return new NotificationConfig(schema.template, schema.suppress);
  }

}
