/*
 * Exposes the current process element's data to scripts as the IN process variable. If the current
 * request is not a process element request, the factory is left unchanged.
 */
package ch.veltavan.ivy.request.internal.variable;

import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public final class InVariableValueProvider implements RequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IRequest request;
    // The assignment and the type check are combined. A request of any other type, or a null one
    // (which fails instanceof), skips the block without error.
    if ((request = IRequest.current()) instanceof IProcessElementRequest)
    {
      IProcessElementRequest processRequest = (IProcessElementRequest) request;
      // The process data becomes the value of the IN variable for scripts that run in this request
      // context.
      factory.setVariable(IvyScriptProcessVariables.IN, processRequest.getProcessData());
    }
  }
}
