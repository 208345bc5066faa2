/*
 * Converts task activators between the model value and its schema form by matching enum constants
 * by name. The delete-task type carries no name in schema form: the name is dropped when writing
 * and set to an empty string when reading.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.process.model.element.value.task.ActivatorType;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.ActivatorSchema;
import ch.veltavan.ivy.process.schema.wf.ActivatorTypeSchema;

public class ActivatorAdapter implements SchemaValueAdapter<Activator, ActivatorSchema>
{
  @Override
  public ActivatorSchema toSchema(Activator value)
  {
    // valueOf throws IllegalArgumentException if a model type has no schema constant of the same
    // name.
    ActivatorTypeSchema type = ActivatorTypeSchema.valueOf(value.getType().name());
    ActivatorSchema activator = new ActivatorSchema();
    activator.type = type;
    if (type != ActivatorTypeSchema.DELETE_TASK)
    {
      activator.activator = value.getName();
    }
    return activator;
  }

  @Override
  public Activator toValue(ActivatorSchema schema)
  {
    ActivatorType type = ActivatorType.valueOf(schema.type.name());
    var name = schema.activator;
    if (schema.type == ActivatorTypeSchema.DELETE_TASK)
    {
      // Any name stored with a delete-task entry is ignored here.
      name = "";
    }
    return new Activator(name, type);
  }
}
