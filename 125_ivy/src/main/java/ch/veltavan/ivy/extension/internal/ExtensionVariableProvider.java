/*
 * Declares the single "extensions" script variable, typed as IExtensions, whose value
 * ExtensionValueProvider supplies per request context.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.IExtensions;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class ExtensionVariableProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    // The name must stay equal to the member set by ExtensionValueProvider, or the declared
    // variable would have no value.
    var extensions = ScriptVar.create("extensions", IExtensions.class)
            .helpText("Provides access to any extensions that are installed on the ivy Engine.");
    return Stream.of(extensions);
  }
}
