/*
 * Supplies the value of the script member that ExtensionVariableProvider declares. Each time a
 * request context is built, it binds the name extensions to the current IExtensions.
 */
package ch.veltavan.ivy.request.extension.variable.impl;

import ch.veltavan.ivy.extension.IExtensions;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

/**
 * Provides the value for the variable declared by {@link ExtensionVariableProvider}.
 */
public class ExtensionValueProvider implements RequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    // The member name must match the one declared in ExtensionVariableProvider.
    factory.setIvyMember("extensions", IExtensions.current());
  }

}
