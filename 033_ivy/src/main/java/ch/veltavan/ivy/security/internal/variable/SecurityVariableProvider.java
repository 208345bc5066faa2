/*
 * Declares one script member named security of type ISecurity, the same name SecurityValueProvider
 * fills.
 */
package ch.veltavan.ivy.security.internal.variable;

import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;
import ch.veltavan.ivy.security.ISecurity;

import java.util.stream.Stream;

public class SecurityVariableProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    var security = ScriptVar.create("security", ISecurity.class);
    return Stream.of(security);
  }
}
