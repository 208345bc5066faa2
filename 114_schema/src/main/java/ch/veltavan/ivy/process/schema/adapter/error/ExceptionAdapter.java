/*
 * Encodes an exception setting as a single string. The default error code stands for "no handler",
 * and a field id stands for a target element, which is resolved against the root PID by
 * FieldIdAdapter. The root and default code given at construction are used by every conversion.
 */
package ch.veltavan.ivy.process.schema.adapter.error;

import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.FieldIdAdapter;

import java.util.Objects;
import java.util.regex.Pattern;

public class ExceptionAdapter implements SchemaValueAdapter<ExceptionConfig, String> {

  private final PID root;
  private final ErrorCode errorCode;
  /**
   * Finds lowercase letters followed by digits or hyphens at the end of the text, e.g. "f12" or
   * "f3-1". Because find is used, a match at the end of a longer string is enough.
   */
  private final Pattern field = Pattern.compile("[a-z]+[0-9\\-]+$");

  public ExceptionAdapter(PID root, ErrorCode errorCode) {
    this.root = root;
    this.errorCode = errorCode;
  }

  @Override
  public String toSchema(ExceptionConfig value) {
    // A null setting is written as the default code.
    if (value == null) {
      return errorCode.getRawCode();
    }

    if (value.hasExceptionStart()) {
      return new FieldIdAdapter(root).toSchema(value.getTarget());
    }
    // With no exception start, the setting's own code is written.
    return value.getErrorCode().getRawCode();
  }

  @Override
  public ExceptionConfig toValue(String schema) {
    // The default code is checked first, so it never goes on to the field test.
    if (Objects.equals(schema, errorCode.getRawCode())) {
      return new ExceptionConfig(errorCode);
    }
    if (schema != null && !schema.isBlank()) {
      if (field.matcher(schema).find()) {
        PID pid = new FieldIdAdapter(root).toValue(schema);
        return new ExceptionConfig(pid, errorCode);
      }
    }
    // Null, blank and any text that is not field-shaped all fall back to the default code. A
    // custom code text is not kept.
    return new ExceptionConfig(errorCode);
  }

}
