/*
 * Ends a called process: the element executor turns the callee's process data into a call result,
 * using both this end's config and the config of the call start that began the current call. The
 * result and this end element are stored on the token, and the engine is told to proceed at the
 * caller. The current stack frame is only peeked, not popped; CallExecutorAdapter pops a frame
 * when a token reaches its CALL input. Whether the return is flagged as interrupted depends on the
 * request-scoped flag that CallStartEventExecutorAdapter sets when a call start runs.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallStartEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

class CallEndEventExecutorAdapter<C, S, E extends ICallEndEventExecutor<C, S>>
        extends ProcessElementExecutorAdapter<C, E>
{
  CallEndEventExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    // Call ends are only reached through their flow input; entry always throws.
    throw new UnsupportedOperationException("Call ends do not implement entry");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError
  {
    Object processData = processToken.getProcessData();
    ICallEndEventExecutor<C, S> executor = getBpmnExecutor();
    // The top frame names the call start this call entered, whose config is needed for the
    // executor below.
    StackFrame stackFrame = processToken.getCallStack().peek();
    C endConfig = info.getConfig();
    S startConfig = getStartConfig(stackFrame.getCalleeStart());
    Object result = executor.execute(endConfig, startConfig, processData, BpmnExecutionContext.of(input));
    processToken.setCallResult(result);
    processToken.setCallEnd(input.getProcessElement());
    // If no call start ran in the current request, for example when the callee continued in a
    // later request, the return is flagged as interrupted.
    return ExecutionResult.proceedAtCaller(processToken, wasCallInterrupted());
  }

  /**
   * Whether the call start event was executed in this request
   * is collected within the {@link CallStartEventExecutorAdapter}.
   * @return true if we should stop the call within this request
   */
  private boolean wasCallInterrupted()
  {
    CallStartEventExecutorAdapter.ProcessRequestBean processRequestBean = CallStartEventExecutorAdapter.getCurrentProcessRequestBean();
    boolean wasStartEventExecutedInThisRequest = processRequestBean.wasStartEventExecutedInThisRequest();
    return !wasStartEventExecutedInThisRequest;
  }

  private S getStartConfig(ProcessElement callee)
  {
    // Reads the config from the callee start's adapter; a callee whose adapter is not a
    // CallStartEventExecutorAdapter throws ClassCastException here.
    return ((CallStartEventExecutorAdapter<S, ICallStartEventExecutor<S>>) callee.getExecutorAdapter()).info.getConfig();
  }
}
