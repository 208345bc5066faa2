/*
 * Supplies a single script variable named "extensions" of type IExtensions, with help text, as a
 * one-element stream.
 */
package ch.veltavan.ivy.request.extension.variable.impl;

import ch.veltavan.ivy.extension.IExtensions;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

/**
 * Provides the extensions variable to scripts
 */
public class ExtensionVariableProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    ScriptVar extensions = ScriptVar.create("extensions", IExtensions.class)
            .helpText("Provides access to any extensions that are installed on the ivy Engine.");
    
    return Stream.of(extensions);
  }
}
