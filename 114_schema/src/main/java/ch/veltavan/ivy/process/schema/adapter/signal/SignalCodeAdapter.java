/*
 * Converts a signal code to its raw string for the schema and rebuilds it through SignalCode.of,
 * so the schema side is that plain string.
 */
package ch.veltavan.ivy.process.schema.adapter.signal;

import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class SignalCodeAdapter implements SchemaValueAdapter<SignalCode, String>
{
  @Override
  public String toSchema(SignalCode value)
  {
    return value.getRawCode();
  }

  @Override
  public SignalCode toValue(String schema)
  {
    return SignalCode.of(schema);
  }

}
