/*
 * Supplies script context variables for dialog requests. Currently it only sets the EVENT
 * variable, and only when the request is a DialogProcessRequest carrying an EventObject under its
 * event parameter.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.EventObject;

public class DialogRequestContextVariableValueProvider implements IRequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IProcessModelVersionRequest request = factory.getRequest();
    setEventVariable(factory, request);
  }

  private void setEventVariable(RequestContextFactory factory, IProcessModelVersionRequest request) throws IvyScriptException
  {
    // Other request types, including DialogRequest, leave the EVENT variable unset.
    if (request instanceof DialogProcessRequest)
    {
      // The cast assumes whatever is stored under this key is an EventObject; any other type fails
      // here with a ClassCastException.
      EventObject event = (EventObject) request.getParameter(DialogProcessRequest.EVENT_PARAMETER);
      // A missing event parameter leaves the variable unset rather than setting it to null.
      if (event != null)
      {
        factory.setVariable(IvyScriptProcessVariables.EVENT, event);
      }
    }
  }

}
