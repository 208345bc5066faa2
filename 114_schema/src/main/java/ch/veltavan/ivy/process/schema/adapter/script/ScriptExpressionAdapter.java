/*
 * Converts a script expression to its raw text for the schema and wraps schema text back into an
 * expression, so the schema side is a plain string.
 */
package ch.veltavan.ivy.process.schema.adapter.script;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class ScriptExpressionAdapter implements SchemaValueAdapter<IvyScriptExpression, String>
{
  @Override
  public String toSchema(IvyScriptExpression value)
  {
    return value.getRawExpression();
  }

  @Override
  public IvyScriptExpression toValue(String schema)
  {
    return new IvyScriptExpression(schema);
  }

}
