/*
 * Converts REST error codes to and from their raw code strings.
 */
package ch.veltavan.ivy.process.schema.adapter.rest;

import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.IgnoredErrorCode;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class IgnorableErrorCodeAdapter implements SchemaValueAdapter<ErrorCode, String> {

  @Override
  public String toSchema(ErrorCode value) {
    return value.getRawCode();
  }

  @Override
  public ErrorCode toValue(String schema) {
    // Strings with the ignore prefix become an IgnoredErrorCode built from the whole string, and
    // all others go through ErrorCode.of. A null string fails at startsWith.
    if (schema.startsWith(IgnoredErrorCode.IGNORE_PREFIX)) {
      return new IgnoredErrorCode(schema);
    }
    return ErrorCode.of(schema);
  }
}
