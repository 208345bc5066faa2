/*
 * Declares a variable named "rules" of type Rules in IvyScript metadata, both as an in-variable
 * and as an ivy member. The value is set separately at request time.
 */
package ch.veltavan.ivy.rule.engine.internal.extension.variable;

import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IIvyScriptVariableProvider;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableBuilder;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableFactory;
import ch.veltavan.ivy.rule.engine.api.Rules;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

/**
 * Declares {@code rules} variable of type {@link Rules} in ivy script meta data.
 * 
 */
public class RuleIvyScriptVariableProvider implements IIvyScriptVariableProvider
{

  @Override
  public void declareInVariables(IVariableFactory factory)
  {
    declareRule(factory).asInVariable();
  }

  @Override
  public void declareIvyMembers(IVariableFactory factory)
  {
    declareRule(factory).asIvyMember();
  }

  /**
   * Both declare methods go through this shared chain, so the two declarations always get the same
   * name, type, help text and visibility. Each call starts a new declaration from the given
   * factory.
   */
  private IVariableBuilder declareRule(IVariableFactory factory)
  {
    return factory.declare("rules")
            .withType(Rules.class)
            .withHelpText("Rule Extension")
            .withVisibility(VisibilityLevel.NOVICE);
  }
}
