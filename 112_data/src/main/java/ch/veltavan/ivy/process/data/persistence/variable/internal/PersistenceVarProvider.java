/*
 * Declares the script member persistence with its type and help text for script tooling;
 * PersistenceValueProvider sets the actual value under the same name.
 */
package ch.veltavan.ivy.process.data.persistence.variable.internal;

import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class PersistenceVarProvider implements IvyMemberVariableProvider {
  @Override
  public Stream<ScriptVar> ivyMembers() {
    // This name must stay identical to the one passed to setIvyMember.
    var persistence = ScriptVar.create("persistence", IPersistenceContext.class)
      .helpText("Container for all configured persistence units (see persistence configuration).");
    return Stream.of(persistence);
  }
}
