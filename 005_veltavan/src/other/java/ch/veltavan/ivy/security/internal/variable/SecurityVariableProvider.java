/*
 * Declares one script member named "security" with type ISecurity and returns it as a
 * single-element stream.
 */
package ch.veltavan.ivy.security.internal.variable;

import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;
import ch.veltavan.ivy.security.ISecurity;

import java.util.stream.Stream;

public class SecurityVariableProvider implements IvyMemberVariableProvider {

  @Override
  public Stream<ScriptVar> ivyMembers() {
    var security = ScriptVar.create("security", ISecurity.class);
    return Stream.of(security);
  }

}
