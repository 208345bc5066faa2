/*
 * Converts mapping code to and from MapCodeSchema, handing the mappings to MappingsMapAdapter and
 * copying the code string unchanged.
 */
package ch.veltavan.ivy.process.schema.adapter.script;

import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.script.MapCodeSchema;

public class MapCodeAdapter implements SchemaValueAdapter<MappingCode, MapCodeSchema>
{
  @Override
  public MapCodeSchema toSchema(MappingCode value)
  {
    var schema = new MapCodeSchema();
    // MappingsMapAdapter has no fields, so creating one per call shares no state between calls.
    schema.map = new MappingsMapAdapter().toSchema(value.getMappings());
    schema.code = value.getCode();
    return schema;
  }

  @Override
  public MappingCode toValue(MapCodeSchema schema)
  {
    var mappings = new MappingsMapAdapter().toValue(schema.map);
    return new MappingCode(mappings, schema.code);
  }
}
