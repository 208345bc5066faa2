/*
 * Encodes an exception configuration as one string. A null config becomes the adapter's error
 * code, a config with an exception start becomes the target's id relative to root, and anything
 * else becomes ExConverter text. toValue reads these forms back, checking the raw error code
 * first.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.converter.ExConverter;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

import java.util.Objects;

public class ErrorAdapter implements SchemaValueAdapter<ExceptionConfig, String> {
  
  private final PID root;
  private final ErrorCode errorCode;

  public ErrorAdapter(PID root, ErrorCode errorCode) {
    this.root = root;
    this.errorCode = errorCode;
  }

  @Override
  public String toSchema(ExceptionConfig value) {
    if (value == null) {
      return errorCode.getRawCode();
    }
    if (value.hasExceptionStart()) {
      return new FieldIdAdapter(root).toSchema(value.getTarget());
    }
    return ExConverter.fromConfig(value);
  }

  @Override
  public ExceptionConfig toValue(String schema) {
    // Checked before the id branch so that the adapter's own code is never parsed as a relative
    // element id.
    if (Objects.equals(schema, errorCode.getRawCode())) {
      return new ExceptionConfig(errorCode);
    }
    // Null, blank and ">>"-prefixed strings are handed to ExConverter; any other text is joined to
    // root as an element id.
    if (schema == null || schema.isBlank() || schema.startsWith(">>")) {
      return ExConverter.fromString(errorCode, schema);
    }
    // refers to something within the process
    var pid = new FieldIdAdapter(root).toValue(schema);
    return new ExceptionConfig(pid, errorCode);
  }  
  
}
