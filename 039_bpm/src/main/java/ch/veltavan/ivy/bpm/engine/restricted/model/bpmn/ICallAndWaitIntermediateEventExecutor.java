package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Executor for an event that first calls out through a background operation, then waits in a task
 * until it is resumed or rejoined.
 */
public interface ICallAndWaitIntermediateEventExecutor<C, R> extends IBpmnElementExecutor<C>
{

  /**
   * First step; its result, typed R, is handed to
   * handleCallBackgroundOperationResultAndCreateWaitTask inside a CallAndWaitExecutionContext.
   */
  IBackgroundOperation<R> createCallBackgroundOperation(C element, Object processData,
          IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Handles the BackgroundOperation result.
   *
   * @param executionContext containing the process data and the result.
   * @param element the element to be executed
   * @throws BpmError if anything went wrong during result handling
   */
  void handleCallBackgroundOperationResultAndCreateWaitTask(CallAndWaitExecutionContext<R> executionContext,
          C element) throws BpmError;

  /**
   * Handles the task switch result.
   *
   * @param element the element to be executed
   * @param eventName the task switch event name
   * @param bpmnContext the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during result handling
   */
  ResumeData resumeWaitTask(C element, String eventName, IBpmnExecutionContext bpmnContext)
          throws BpmError;

  /**
   * Handles the rejoin of the wait task.
   *
   * @param element the element to be executed
   * @param bpmnContext the context of the current bpmn execution
   * @throws BpmError if anything went wrong during rejoin handling
   */
  void rejoinWaitTask(C element, IBpmnExecutionContext bpmnContext)
          throws BpmError;

  /**
   * Task switch context plus the background operation result, so the wait task is created with
   * both the call's result and the incoming process data.
   */
  public static class CallAndWaitExecutionContext<R> extends ITaskSwitchElementExecutor.TaskSwitchExecutionContext
  {
    private final IBackgroundOperationResult<R> result;

    public CallAndWaitExecutionContext(InputName inputName, Object processData, ICallStack callStack,
            IBackgroundOperationResult<R> result, IBpmnExecutionContext context)
    {
      super(inputName, processData, callStack, context);
      this.result = result;
    }

    public IBackgroundOperationResult<R> getBackgroundOperationResult()
    {
      return result;
    }

  }
  

}
