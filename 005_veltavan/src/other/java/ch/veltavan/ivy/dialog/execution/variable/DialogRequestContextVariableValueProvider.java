/*
 * Makes the dialog event of the current request available to scripts. When the current request is
 * a DialogProcessRequest, it reads the event stored under a fixed parameter name and sets it as
 * the EVENT script variable. For any other request, or when no event is stored, no variable is
 * set.
 */
package ch.veltavan.ivy.dialog.execution.variable;

import ch.veltavan.ivy.dialog.execution.DialogProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

import java.util.EventObject;

public class DialogRequestContextVariableValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    final IRequest request;
    if ((request = IRequest.current()) instanceof DialogProcessRequest)
    {
      DialogProcessRequest dialogRequest = (DialogProcessRequest) request;
      // The cast expects an EventObject under this parameter; any other stored type makes it throw
      // ClassCastException.
      EventObject event = (EventObject) dialogRequest.getParameter("ch.veltavan.ivy.dialog.Event");
      if (event != null)
      {
        factory.setVariable(IvyScriptProcessVariables.EVENT, event);
      }
    }
  }
}
