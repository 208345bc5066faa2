/*
 * Converts an intermediate event timeout to and from its schema record. The time expression goes
 * through ScriptExpressionAdapter, and the exception setting goes through the ExceptionAdapter
 * given by the caller. The action value passes through unchanged.
 */
package ch.veltavan.ivy.process.schema.adapter.java;

import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.error.ExceptionAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.ScriptExpressionAdapter;
import ch.veltavan.ivy.process.schema.java.EventTimeoutSchema;

public class IntermediateTimeoutAdapter implements SchemaValueAdapter<IntermediateEventTimeout, EventTimeoutSchema> {

  private final ScriptExpressionAdapter script;
  /**
   * Supplied from outside so that it carries the caller's root PID and default error code.
   */
  private final ExceptionAdapter error;

  public IntermediateTimeoutAdapter(ExceptionAdapter error) {
    this.script = new ScriptExpressionAdapter();
    this.error = error;
  }

  @Override
  public EventTimeoutSchema toSchema(IntermediateEventTimeout value) {
    // The model's time is stored as the schema's duration.
    return new EventTimeoutSchema(
            script.toSchema(value.getTime()),
            error.toSchema(value.getException()),
            value.getAction()
    );
  }

  @Override
  public IntermediateEventTimeout toValue(EventTimeoutSchema schema) {
    // Arguments follow the schema record's field order in reverse conversion: duration, error,
    // then action.
    return new IntermediateEventTimeout(
        script.toValue(schema.duration()),
        error.toValue(schema.error()),
        schema.action()
    );
  }

}
