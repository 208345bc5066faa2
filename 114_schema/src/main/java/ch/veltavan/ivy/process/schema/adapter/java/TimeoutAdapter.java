/*
 * Converts a technical timeout to a schema holding the raw seconds expression and an encoded
 * exception setting, and back. The setting is encoded by the IgnoreableExceptionAdapter given by
 * the caller, so a timeout can be handled, defaulted or ignored.
 */
package ch.veltavan.ivy.process.schema.adapter.java;

import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.error.IgnoreableExceptionAdapter;
import ch.veltavan.ivy.process.schema.java.TimeoutSchema;

public class TimeoutAdapter implements SchemaValueAdapter<TechnicalTimeout, TimeoutSchema> {

  /**
   * Carries the caller's root PID and default code into every exception conversion.
   */
  private final IgnoreableExceptionAdapter error;

  public TimeoutAdapter(IgnoreableExceptionAdapter error) {
    this.error = error;
  }

  @Override
  public TimeoutSchema toSchema(TechnicalTimeout value) {
    // Seconds are stored as the raw script text, not evaluated.
    return new TimeoutSchema(
            value.getSeconds().getRawExpression(),
            error.toSchema(value.getException())
    );
  }

  @Override
  public TechnicalTimeout toValue(TimeoutSchema schema) {
    // The seconds text is wrapped back into an IvyScriptExpression unchanged.
    return new TechnicalTimeout(
        new IvyScriptExpression(schema.seconds()),
        error.toValue(schema.error()));
  }

}
