package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Executor for process elements whose work is done by a background operation. The operation is
 * created first and its result is handled afterwards to produce the process data for the next node.
 *
 */
public interface IBackgroundActivityExecutor<C, R> extends IBpmnElementExecutor<C>
{

  /**
   * First step: creates the operation whose result, typed R, is later given to
   * handleBackgroundOperationResult to produce the process data for the next node.
   */
  IBackgroundOperation<R> createBackgroundOperation(C element, Object processData,
          IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Handles the BackgroundOperation result.
   *
   * @param element the element to be executed
   * @param processData the process data for the operation
   * @param result the result of the previously executed background operation
   * @param bpmnContext the context of the current bpmn execution
   * @return the process data for the next node
   * @throws BpmError if anything went wrong during result handling
   */
  Object handleBackgroundOperationResult(C element, Object processData,
          IBackgroundOperationResult<R> result, IBpmnExecutionContext bpmnContext) throws BpmError;

}
