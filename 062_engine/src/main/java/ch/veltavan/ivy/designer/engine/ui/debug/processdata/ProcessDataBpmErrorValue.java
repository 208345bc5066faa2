/*
 * Shows a BpmError in the debug view as a one-line summary plus a fixed set of child variables.
 * getValueString joins the error code and the message. getVariables builds named children for the
 * id, code, messages, process element, attributes and technical cause, and newVariable types each
 * child by its value's runtime class. Both methods go through getError, which returns the error
 * only when the held data really is a BpmError.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugException;

@SuppressWarnings("restriction")
public class ProcessDataBpmErrorValue extends ProcessDataValue
{
  ProcessDataBpmErrorValue(ProcessDataVariable _variable, BpmError error)
  {
    super(_variable, error);
  }

  @Override
  public String getValueString() throws DebugException
  {
    BpmError error = getError();
    if (error == null)
    {
      return super.getValueString();
    }
    StringBuilder value = new StringBuilder();
    value.append(error.getErrorCode());
    final String message = error.getMessage();
    // The message is appended only when it adds something. Code "E1" with message "E1" gives "E1",
    // while code "E1" with message "boom" gives "E1 boom".
    if (message != null && ! message.equals(error.getErrorCode()))
    {
      value.append(" ").append(message);
    }
    return value.toString();
  }

  private BpmError getError()
  {
    if (processData instanceof BpmError)
    {
      return (BpmError) processData;
    }
    return null;
  }
  
  @Override
  public boolean hasVariables()
  {
    return true;
  }
  
  @Override
  public IProcessDataVariable[] getVariables()
  {
    List<IProcessDataVariable> variables = new ArrayList<IProcessDataVariable>();
    BpmError error = getError();
    // Children are added in this fixed order. errorMessage and message are skipped when they equal
    // the error code, so the code is not shown three times.
    variables.add(newVariable("id", error.getId()));
    variables.add(newVariable("errorCode", error.getErrorCode()));
    String errorMsg = error.getErrorMessage();
    if (! error.getErrorCode().equals(errorMsg))
    {
      variables.add(newVariable("errorMessage", errorMsg));
    }
    if (! error.getErrorCode().equals(error.getMessage()))
    {
      variables.add(newVariable("message", error.getMessage()));
    }
    variables.add(newVariable("processElement", error.getProcessElement()));
    if (! error.getAttributeNames().isEmpty())
    {
      // All attributes are gathered into one map child, which is created only when at least one
      // attribute name exists.
      Map<String, Object> attributes = new HashMap<>();
      for (String attrName : error.getAttributeNames())
      {
        attributes.put(attrName, error.getAttribute(attrName));
      }
      variables.add(newVariable("attributes", attributes));
    }
    Throwable cause = error.getTechnicalCause();
    // A technical cause child appears only when a cause is present.
    if (cause != null)
    {
      variables.add(newVariable("technicalCause", cause));
    }
    return variables.toArray(new IProcessDataVariable[variables.size()]);
  }

  private ProcessDataVariable newVariable(String name, Object obj)
  {
    // The child's type name comes from the runtime class of the value, or is Object for a null value.
    String typeName = obj == null ? Object.class.getSimpleName() : obj.getClass().getSimpleName();
    return new ProcessDataVariable(variable.getProject(), this, name, typeName, obj);
  }
  
}
