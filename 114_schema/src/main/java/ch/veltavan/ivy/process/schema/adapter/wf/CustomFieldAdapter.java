/*
 * Converts a custom field between model and schema, keeping the value as raw IvyScript expression
 * text.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.CustomFieldSchema;
import ch.veltavan.ivy.process.schema.wf.FieldTypeSchema;

public class CustomFieldAdapter implements SchemaValueAdapter<CustomField, CustomFieldSchema> {

  @Override
  public CustomField toValue(CustomFieldSchema field) {
    var type = CustomField.Type.valueOf(field.type().name());
    return new CustomField(field.name(), new IvyScriptExpression(field.value()), type);
  }

  @Override
  public CustomFieldSchema toSchema(CustomField field) {
    var type = FieldTypeSchema.valueOf(field.getType().name());
    return new CustomFieldSchema(field.getName(), type, field.getExpression().getRawExpression());
  }

}
