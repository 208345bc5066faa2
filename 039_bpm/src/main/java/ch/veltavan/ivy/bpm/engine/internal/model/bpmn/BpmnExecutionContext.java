/*
 * An immutable IBpmnExecutionContext that only carries the current process element to executors.
 * Every call to either of method creates a new instance.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;

public class BpmnExecutionContext implements IBpmnExecutionContext {
  
  private final IProcessElement processElement;
  
  private BpmnExecutionContext(IProcessElement processElement) {
    this.processElement = processElement;
  }

  @Override
  public IProcessElement getProcessElement() {
    return processElement;
  }

  public static BpmnExecutionContext of(IProcessElement processElement) {
    return new BpmnExecutionContext(processElement);
  }

  public static IBpmnExecutionContext of(ProcessElementInput input) {
    // Unwraps the element that owns the input and delegates to the element overload.
    return of(input.getProcessElement());
  }

  @Override
  public String toString() {
    // Shows the element's own text in square brackets, for example "[x]" when the element prints
    // as x.
    return "["+processElement.toString()+"]";
  }

  

}
