/*
 * Fluent builder returned by IVariableFactory.declare for one script variable: type, help context,
 * help text and visibility are set by chaining calls, then asInVariable or asIvyMember finishes
 * the declaration.
 */
package ch.veltavan.ivy.datawrapper.restricted.scripting.variable;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

public interface IVariableBuilder
{
  /**
   * The type can be given either as an IIvyClass or, in the next overload, as a plain Java Class.
   */
  IVariableBuilder withType(IIvyClass<?> variableType);
  
  IVariableBuilder withType(Class<?> variableType);
  
  IVariableBuilder withHelpContext(IvyScriptProcessVariableHelp.HelpContext helpContext);

  IVariableBuilder withHelpText(String helpText);

  IVariableBuilder withVisibility(VisibilityLevel visibility);
  
  /** Marks the variable as 'in' variable */
  void asInVariable();
  
  /** Marks the variable as 'ivy.' member */
  void asIvyMember();
}
