/*
 * Converts a web-service operation to and from OperationSchema, copying name and port directly and
 * converting the parameter mappings through MappingsMapAdapter into a map keyed by left side.
 */
package ch.veltavan.ivy.process.schema.adapter.soap;

import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.MappingsMapAdapter;
import ch.veltavan.ivy.process.schema.soap.OperationSchema;

public class OperationAdapter implements SchemaValueAdapter<Operation, OperationSchema>
{
  @Override
  public OperationSchema toSchema(Operation value)
  {
    var schema = new OperationSchema();
    schema.name = value.getName();
    schema.port = value.getPort();
    schema.parameters = new MappingsMapAdapter().toSchema(value.getParameters());
    return schema;
  }

  @Override
  public Operation toValue(OperationSchema schema)
  {
    // A null parameters field reaches MappingsMapAdapter, where the entrySet call then throws a
    // NullPointerException.
    return new Operation(schema.name, schema.port, new MappingsMapAdapter().toValue(schema.parameters));
  }

}
