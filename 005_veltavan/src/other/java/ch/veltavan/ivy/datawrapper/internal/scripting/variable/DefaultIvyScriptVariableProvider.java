/*
 * Declares the base script variables through a variable factory. The in-variables are "in", typed
 * as the factory's process data type, and "event", which is added only for user dialog event start
 * elements. The ivy members are the full list from IvyScriptProcessVariables.getIvyMembers. Each
 * call wraps the factory in a new private helper that only holds it.
 */
package ch.veltavan.ivy.datawrapper.internal.scripting.variable;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IIvyScriptVariableProvider;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableFactory;
import ch.veltavan.ivy.scripting.restricted.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

/**
 * The default variable provider which declares the minimal set of scripting variables required for every script,
 * like the {@code in} and {@code ivy.*} variable.
 */
public class DefaultIvyScriptVariableProvider implements IIvyScriptVariableProvider
{
  @Override
  public void declareInVariables(IVariableFactory factory)
  {
    new DefaultIvyScriptVariableDeclaration(factory).declareInVariables();
  }

  @Override
  public void declareIvyMembers(IVariableFactory factory)
  {
    new DefaultIvyScriptVariableDeclaration(factory).declareIvyMembers();
  }

  private static class DefaultIvyScriptVariableDeclaration
  {
    private IVariableFactory factory;

    private DefaultIvyScriptVariableDeclaration(IVariableFactory factory)
    {
      this.factory = factory;
    }

    private void declareInVariables()
    {
      declareInVariable();
      // Runs after "in" is declared, so "in" comes before "event" in the factory's list.
      declareEventVariable();
    }

    private void declareInVariable()
    {
      // Uses the factory's process data type as the variable type, so "in" gets the type of the
      // element's process data.
      factory.declare(IvyScriptProcessVariables.IN).withType(factory.getProcessDataType()).asInVariable();
    }

    private void declareIvyMembers()
    {
      for (IvyScriptProcessVariables pv : IvyScriptProcessVariables.getIvyMembers())
      {
        // No type is set here, so the builder resolves each member's type from the project's class
        // repository.
        factory.declare(pv).asIvyMember();
      }
    }

    private void declareEventVariable()
    {
      // Compares the element's ZClass with the user dialog event start class; for any other
      // element type, "event" is not declared.
      if (ClassFinderAssistant.getInstance().userDialogEventStartZClass.equals(factory.getProcessElement().getZClass()))
      {
        // Declared with the callee help context and no explicit type.
        factory.declare(IvyScriptProcessVariables.EVENT)
                .withHelpContext(HelpContext.CALLEE).asInVariable();
      }
    }
  }
}
