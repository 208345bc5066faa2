/*
 * Converts a variable description to a schema record of name, type and description, and back,
 * passing the type through TypeConverter in each direction.
 */
package ch.veltavan.ivy.process.schema.adapter.script;

import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.model.value.scripting.VariableInfo;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.script.VariableSchema;

public class VariableAdapter implements SchemaValueAdapter<VariableDesc, VariableSchema>
{

  @Override
  public VariableSchema toSchema(VariableDesc value)
  {
    // The type goes through simplify here and through qualify in toValue, so a type survives a
    // round trip only if those two calls match.
    return new VariableSchema(value.getName(), TypeConverter.simplify(value.getType()), value.getInfo().getDescription());
  }

  @Override
  public VariableDesc toValue(VariableSchema schema)
  {
    return new VariableDesc(schema.name(), TypeConverter.qualify(schema.type()), new VariableInfo(schema.desc()));
  }

}
