/*
 * Publishes the installed extensions to scripts by wrapping the extension point manager singleton
 * and setting it as the "extensions" member on each request context.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public class ExtensionValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    // A new wrapper is built on every setVariables call; the member name matches the "extensions"
    // variable declared by ExtensionVariableProvider.
    var extensions = new Extensions(IIvyExtensionPointManager.instance());
    factory.setIvyMember("extensions", extensions);
  }
}
