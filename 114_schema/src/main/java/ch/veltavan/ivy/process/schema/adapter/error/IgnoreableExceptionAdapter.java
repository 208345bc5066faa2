/*
 * Encodes a timeout exception setting, which may also be ignored, as one string. The branches
 * share the root PID and default error code given at construction. The order of the checks decides
 * which meaning wins.
 */
package ch.veltavan.ivy.process.schema.adapter.error;

import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.converter.ExConverter;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.FieldIdAdapter;

import java.util.Objects;
import java.util.regex.Pattern;

public class IgnoreableExceptionAdapter implements SchemaValueAdapter<IgnoreableExceptionConfig, String> {

  private final PID root;
  private final ErrorCode errorCode;
  /**
   * Same field-id pattern as ExceptionAdapter, e.g. "f12".
   */
  private final Pattern field = Pattern.compile("[a-z]+[0-9\\-]+$");

  public IgnoreableExceptionAdapter(PID root, ErrorCode errorCode) {
    this.root = root;
    this.errorCode = errorCode;
  }

  @Override
  public String toSchema(IgnoreableExceptionConfig value) {
    // A null setting is written as the default code.
    if (value == null) {
      return errorCode.getRawCode();
    }

    if (value.hasExceptionStart()) {
      return new FieldIdAdapter(root).toSchema(value.getTarget());
    }
    if (value.isIgnored()) {
      // An ignored setting takes the text built by ExConverter. toValue recognizes it by its ">>"
      // prefix.
      return ExConverter.fromConfig(value);
    }
    return value.getErrorCode().getRawCode();
  }

  @Override
  public IgnoreableExceptionConfig toValue(String schema) {
    // The ">>" prefix is checked before anything else, so any text starting with it means ignored,
    // whatever follows.
    var ignored = schema != null && schema.startsWith(">>");
    if (ignored) {
      return IgnoreableExceptionConfig.createIgnored(errorCode);
    } else if (Objects.equals(schema, errorCode.getRawCode())) {
      return IgnoreableExceptionConfig.createDefault(errorCode);
    } else if (schema != null && !schema.isBlank()) {
      if (field.matcher(schema).find()) {
        PID pid = new FieldIdAdapter(root).toValue(schema);
        return IgnoreableExceptionConfig.createHandled(pid, errorCode);
      } else {
        // Unlike ExceptionAdapter, a nonblank text that is not field-shaped is kept as its own
        // error code.
        return IgnoreableExceptionConfig.createDefault(ErrorCode.of(schema));
      }
    } else {
      // Null or blank text gives the default code.
      return IgnoreableExceptionConfig.createDefault(errorCode);
    }
  }

}
