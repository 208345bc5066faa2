/*
 * Declares one script member named log, of type Logger, with help text.
 */
package ch.veltavan.ivy.scripting.vars.impl;

import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;
import ch.veltavan.log.Logger;

import java.util.stream.Stream;

public class LogVariableProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    // Only the name, type and help text are declared here; no Logger instance is bound.
    ScriptVar log = ScriptVar.create("log", Logger.class)
            .helpText("Provides access to the ivy logging subsystem.");
    return Stream.of(log);
  }
}
