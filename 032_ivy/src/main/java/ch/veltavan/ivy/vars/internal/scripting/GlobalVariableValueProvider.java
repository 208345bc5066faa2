/*
 * Binds the script member "var" to the IGlobalVariableContext that is current when the factory
 * asks for variables, giving the value to the member GlobalVarMemberProvider declares.
 */
package ch.veltavan.ivy.vars.internal.scripting;

import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

/**
 * Injects the 'var' global variable into request context based scripts.
 */
public class GlobalVariableValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    factory.setIvyMember("var", IGlobalVariableContext.current());
  }
}
