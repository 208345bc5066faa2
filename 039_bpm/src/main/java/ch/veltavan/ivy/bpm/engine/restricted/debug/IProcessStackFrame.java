/*
 * One frame of a process call stack: the request, the element executing in it, and its context
 * variables, either listed or looked up by name.
 */
package ch.veltavan.ivy.bpm.engine.restricted.debug;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.request.IProcessRequest;

import java.util.List;

public interface IProcessStackFrame {

  public IProcessRequest getProcessRequest();

  public IProcessElement getExecutingProcessElement();

  public List<Variable> getContextVariables();

  public Variable getContextVariable(String variableName);

}
