/*
 * Puts the event into the script request context at run time: only for a current
 * DialogProcessRequest, the event stored under the dialog event parameter is read and set as the
 * event variable.
 */
package ch.veltavan.ivy.dialog.execution.variable;

import ch.veltavan.ivy.dialog.execution.DialogProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

import java.util.EventObject;

public class DialogRequestContextVariableValueProvider implements RequestContextVariableValueProvider {

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException {
    IRequest request;
    // Assigns and tests in one step; a null current request fails instanceof, so nothing is set.
    if((request = IRequest.current()) instanceof DialogProcessRequest) {
      DialogProcessRequest dialogRequest = (DialogProcessRequest) request;
      // A parameter holding something other than an EventObject makes this cast throw
      // ClassCastException.
      EventObject event = (EventObject) dialogRequest.getParameter("ch.veltavan.ivy.dialog.Event");
      // A missing parameter leaves the event variable unset instead of setting it to null.
      if (event != null) {
        factory.setVariable(IvyScriptProcessVariables.EVENT, event);
      }
    }
  }
}
