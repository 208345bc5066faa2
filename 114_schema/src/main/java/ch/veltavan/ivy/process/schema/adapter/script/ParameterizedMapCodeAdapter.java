/*
 * Converts a parameter list plus mapping code to and from ParameterizedMapCodeSchema, converting
 * each parameter with VariableAdapter and the mappings through MapCodeAdapter or
 * MappingsMapAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.script;

import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.script.ParameterizedMapCodeSchema;

public class ParameterizedMapCodeAdapter implements SchemaValueAdapter<ParameterizedMapCodeValue, ParameterizedMapCodeSchema>
{
  @Override
  public ParameterizedMapCodeSchema toSchema(ParameterizedMapCodeValue value)
  {
    // Reuses MapCodeAdapter to build the map and code, then unpacks its two fields into the record
    // constructor next to the converted parameters.
    var mapCode = new MapCodeAdapter().toSchema(value.mapCode());
    return new ParameterizedMapCodeSchema(
            value.parameters()
              .stream()
              .map(new VariableAdapter()::toSchema)
              .toList(),
            mapCode.map,
            mapCode.code);
  }

  @Override
  public ParameterizedMapCodeValue toValue(ParameterizedMapCodeSchema schema)
  {
    // Stream.toList keeps parameter order and returns an unmodifiable list.
    var params = schema.params()
      .stream()
      .map(new VariableAdapter()::toValue)
      .toList();
    var mappings = new MappingsMapAdapter().toValue(schema.map());
    return new ParameterizedMapCodeValue(params, new MappingCode(mappings, schema.code()));
  }

}
