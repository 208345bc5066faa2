/*
 * Converts a list of custom start fields to and from CustomStartFieldsSchema, turning each field
 * into a name plus raw macro text and back, keeping list order in both directions.
 */
package ch.veltavan.ivy.process.schema.adapter.start;

import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.start.CustomStartFieldSchema;
import ch.veltavan.ivy.process.schema.start.CustomStartFieldsSchema;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class CustomStartFieldsAdapter implements SchemaValueAdapter<List<StartCustomField>, CustomStartFieldsSchema>
{

  @Override
  public CustomStartFieldsSchema toSchema(List<StartCustomField> value)
  {
    // Collectors.toCollection needs CustomStartFieldsSchema to be a collection with a no-argument
    // constructor.
    return value.stream()
      .map(field -> new CustomStartFieldSchema(field.getName(), field.getValue().getRawMacro()))
      .collect(Collectors.toCollection(CustomStartFieldsSchema::new));
  }

  @Override
  public List<StartCustomField> toValue(CustomStartFieldsSchema schema)
  {
    return schema.stream()
      .map(field -> new StartCustomField(field.name(), new MacroExpression(field.value())))
      .collect(Collectors.toCollection(LinkedList::new));
  }

}
