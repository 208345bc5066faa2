/*
 * Converts a web-service process exception setting to and from a schema record of enabled flag,
 * condition text and message text.
 */
package ch.veltavan.ivy.process.schema.adapter.soap;

import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.soap.WsProcessExceptionSchema;

public class WsProcessExceptionAdapter implements SchemaValueAdapter<WebserviceProcessException, WsProcessExceptionSchema>
{

  @Override
  public WsProcessExceptionSchema toSchema(WebserviceProcessException value)
  {
    // Both expressions are stored as their raw text, so the schema holds strings rather than
    // expression objects.
    return new WsProcessExceptionSchema(
            value.isActivated(), 
            value.getCondition().getRawExpression(), 
            value.getMessage().getRawExpression());
  }

  @Override
  public WebserviceProcessException toValue(WsProcessExceptionSchema schema)
  {
    // The texts are rebuilt with IvyScriptExpression.script, whereas ScriptExpressionAdapter uses
    // the plain constructor for the same kind of value.
    return new WebserviceProcessException(
            schema.enabled(), 
            IvyScriptExpression.script(schema.condition()), 
            IvyScriptExpression.script(schema.message()));
  }

}
