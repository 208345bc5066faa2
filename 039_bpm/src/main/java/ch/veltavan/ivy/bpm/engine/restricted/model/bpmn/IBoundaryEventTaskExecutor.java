package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

/**
 * Boundary events attached to corresponding to task states, like Dialog End Steps.
 *
 */
public interface IBoundaryEventTaskExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Resume a task that has been previously run. Passes the data from the boundary
   * event through for further process execution.
   * 
   * @param element the element to be executed
   * @param bpmnContext the context of the current bpmn execution
   * @return the resume data which contains the target and process data for the next node
   * @throws BpmError if anything goes wrong
   */
  ResumeData resumeTask(C element, IBpmnExecutionContext bpmnContext) throws BpmError;
  
  /**
   * Returns the element's variables as debug Variable objects; it takes only the element, with no
   * process data or context.
   */
  List<Variable> evaluateVariables(C element);

}
