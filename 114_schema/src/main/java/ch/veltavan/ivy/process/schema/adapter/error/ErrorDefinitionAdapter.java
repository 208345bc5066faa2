/*
 * Maps an error definition to a schema record holding the error code text and the raw script
 * expression, and back. Code conversion goes through a shared ErrorCodeAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.error;

import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.error.ErrorDefinitionSchema;

public class ErrorDefinitionAdapter implements SchemaValueAdapter<ErrorDefinition, ErrorDefinitionSchema> {

  private final ErrorCodeAdapter error;

  public ErrorDefinitionAdapter() {
    error = new ErrorCodeAdapter();
  }

  @Override
  public ErrorDefinitionSchema toSchema(ErrorDefinition value) {
    // The schema takes the code first and the expression second.
    return new ErrorDefinitionSchema(
            error.toSchema(value.getErrorCode()),
            value.getErrorExpression().getRawExpression());
  }

  @Override
  public ErrorDefinition toValue(ErrorDefinitionSchema schema) {
    // The model constructor takes these in the opposite order: expression (schema.cause) first,
    // then the code.
    return new ErrorDefinition(
        new IvyScriptExpression(schema.cause()),
        error.toValue(schema.error()));
  }

}
