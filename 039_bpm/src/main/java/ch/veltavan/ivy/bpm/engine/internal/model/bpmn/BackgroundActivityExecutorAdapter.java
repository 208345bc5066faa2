/*
 * Runs a background activity in two passes over the same element. A token on the flow input makes
 * the executor create an IBackgroundOperation. That operation is wrapped with the token and
 * element in a BackgroundTask and returned as an ExecutionResult that starts it. The token later
 * comes back on another input carrying a BackgroundTaskResult; this is checked for failure, then
 * given to the executor to produce new process data, and the token proceeds at the default flow
 * output. Entry through a process entry path is refused, and lifecycle calls are delegated to an
 * ExecutorAdapterLifecycleSupport.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTask;
import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTaskResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.ExecutorAdapterLifecycleSupport;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointType;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorConverter;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.error.BpmError;

public class BackgroundActivityExecutorAdapter<C, T, E extends IBackgroundActivityExecutor<C, T>>
        extends ProcessElementRequestExecutorAdapter<C,E> implements ILifecycleSupport{

  private final ExecutorAdapterLifecycleSupport lifecycleSupport;

  public BackgroundActivityExecutorAdapter(IBpmnElementMetaInfo<C,E> executor) {
    super(executor);

    lifecycleSupport = new ExecutorAdapterLifecycleSupport(this);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext)
          throws BpmError {
    // Every call throws, so no caller can start this element from an entry path.
    throw new UnsupportedOperationException("Background activities do not have process entry points");
  }

  @Override
  protected ExecutionResult executeInProcessElementRequest(ProcessElementInput input, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError {
    var processData = processToken.getProcessData();
    // The cast is unchecked; it holds because the owning element's constructor bounds E to
    // IBackgroundActivityExecutor.
    var executor = (IBackgroundActivityExecutor<C,T>) getBpmnExecutor();

    // Only FLOW starts an operation; every other input type, such as the background-return input,
    // is treated as a result coming back.
    if (input.getType() == ConnectorPointType.FLOW) {
      return startBackgroundOperation(input, processToken, processData, executor);
    } else {
      return handleBackgroundOperationResult(input, processToken, processData, executor);
    }
  }

  private ExecutionResult startBackgroundOperation(
          ProcessElementInput input,
          ProcessToken processToken,
          Object processData,
          IBackgroundActivityExecutor<C,T> executor) {
    // The executor receives the element's config, the token's current process data and a context
    // wrapping the element that owns the input.
    IBackgroundOperation<T> backgroundOperation = executor.createBackgroundOperation(info.getConfig(), processData, BpmnExecutionContext.of(input));
    // The token travels inside the task, so the element does not proceed here; it continues when
    // the token returns with a result.
    return ExecutionResult.startBackgroundOperation(new BackgroundTask(
            backgroundOperation,
            processToken,
            input.getProcessElement()));
  }

  private ExecutionResult handleBackgroundOperationResult(
          ProcessElementInput input,
          ProcessToken processToken,
          Object processData,
          IBackgroundActivityExecutor<C,T> executor) {
    // The result is read from the returning token itself.
    BackgroundTaskResult<T> backgroundOperationResult = processToken.getBackgroundTaskResult();
    // Must run before the executor's handler, so a failed, non-ignored result surfaces as a
    // BpmError instead of being handed on as data.
    handleErrorAndTimeout(backgroundOperationResult);
    var out = executor.handleBackgroundOperationResult(info.getConfig(), processData, backgroundOperationResult, BpmnExecutionContext.of(input));
    // The executor's output replaces the token's process data before the token moves on.
    processToken.setProcessData(out);
    return ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), processToken);
  }

  /**
   * Throws only when the result is both unsuccessful and not marked ignore. For example, an
   * unsuccessful result with ignore set returns normally and reaches the executor's handler.
   */
  static <T> void handleErrorAndTimeout(BackgroundTaskResult<T> backgroundOperationResult) {
    if (!backgroundOperationResult.isSuccessful() && !backgroundOperationResult.isIgnore()) {
      var exception = backgroundOperationResult.getError();
      // The converter is built from the result's error and also receives the whole result when
      // producing the BpmError.
      throw new BpmErrorConverter(exception).toBpmError(backgroundOperationResult);
    }
  }

  @Override
  public void start() throws Exception {
    lifecycleSupport.start();
  }

  @Override
  public void stop() throws Exception {
    lifecycleSupport.stop();
  }
}
