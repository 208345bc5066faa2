/*
 * Maps an error code to its raw text and rebuilds it with ErrorCode.of.
 */
package ch.veltavan.ivy.process.schema.adapter.error;

import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class ErrorCodeAdapter implements SchemaValueAdapter<ErrorCode,String> {

  @Override
  public String toSchema(ErrorCode value) {
    return value.getRawCode();
  }

  @Override
  public ErrorCode toValue(String schema) {
    return ErrorCode.of(schema);
  }
}
