/*
 * Supplies the value for the "rules" variable at request time, under both names declared in the
 * script metadata.
 */
package ch.veltavan.ivy.rule.engine.internal.extension.variable;

import ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactory;
import ch.veltavan.ivy.rule.engine.api.Rules;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

/**
 * Injects rule variable to the request context.
 * 
 */
public class RuleRequestContextVariableValueProvider implements IRequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    // The variable and the ivy member are both filled from the single Rules instance.
    factory.setVariable("rules", Rules.getInstance());
    factory.setIvyMember("rules", Rules.getInstance());
  }
}
