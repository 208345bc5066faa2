package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Executor for the process finishing event so that we can un-/map data from processData
 */
public interface IEndEventExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Adds the call stack to the plain execution context. End events receive this type because they
   * return nothing and may need to inspect the case's call stack.
   */
  interface IEndEventContext extends IBpmnExecutionContext
  {
    /**
     * Gives access to the call stack of the current case that may be inspected.
     *
     * @return the call stack
     */
    ICallStack getCallStack();
  }

  /**
   * Execute the last part of the process execution. Sets the final process
   * data.
   *
   * @param element     the element to be executed
   * @param processData the process data for the activity
   * @param context     the context of the current bpmn execution
   * @throws BpmError if anything went wrong during result handling
   */
  void execute(C element, Object processData, IEndEventContext context) throws BpmError;
}
