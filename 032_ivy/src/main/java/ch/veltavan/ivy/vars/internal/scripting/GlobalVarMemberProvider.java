/*
 * Declares one script member, "var", typed as IGlobalVariableContext with help text, while
 * GlobalVariableValueProvider binds the actual value at run time.
 */
package ch.veltavan.ivy.vars.internal.scripting;

import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class GlobalVarMemberProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    var varMember = ScriptVar.create("var", IGlobalVariableContext.class)
            .helpText("All configured variables (i.e. constants). The exact values depend on the currently active environment.");
    return Stream.of(varMember);
  }
}
