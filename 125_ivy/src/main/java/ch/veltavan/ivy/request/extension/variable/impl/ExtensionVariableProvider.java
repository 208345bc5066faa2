/*
 * Declares one script member, named extensions and typed IExtensions, with its help text.
 * ExtensionValueProvider sets its value.
 */
package ch.veltavan.ivy.request.extension.variable.impl;

import ch.veltavan.ivy.extension.IExtensions;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class ExtensionVariableProvider implements IvyMemberVariableProvider
{

  @SuppressWarnings("deprecation")
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    ScriptVar extensions = ScriptVar.create("extensions", IExtensions.class)
            .helpText("Provides access to any extensions that are installed on the ivy Engine.");
    return Stream.of(extensions);
  }

}
