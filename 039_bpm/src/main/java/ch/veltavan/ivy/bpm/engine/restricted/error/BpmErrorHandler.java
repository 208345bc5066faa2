/*
 * Resolves an exception raised while a process element runs into the next execution step. The
 * exception becomes a BpmError carrying the element and call stack, and abort errors are rethrown.
 * Everything else goes through a fresh BpmErrorHandlerChain, whose result picks the outcome:
 * rethrow, return to a suspended caller, or continue at a catching input. The shared process token
 * gets its error and data set before execution continues.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.CallStartEventExecutorAdapter;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.error.handler.BpmErrorHandlerChain;
import ch.veltavan.ivy.bpm.engine.restricted.error.handler.ErrorHandlerEndlessDetection;
import ch.veltavan.ivy.bpm.engine.restricted.error.handler.IBpmErrorHandler;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.impl.BpmProcessElementImpl;
import ch.veltavan.ivy.bpm.error.ProcessElementContextSetter;

public class BpmErrorHandler {

  private final ProcessElement processElement;
  private final ProcessToken processToken;

  public BpmErrorHandler(ProcessElement processElement, ProcessToken processToken) {
    this.processElement = processElement;
    this.processToken = processToken;
  }

  /**
   * UnhandledException passes straight through, skipping both conversion and the handler chain.
   */
  public ExecutionResult handleException(Exception ex) throws BpmError {
    if (ex instanceof UnhandledException unhandled) {
      throw unhandled;
    }
    BpmError error = getBpmErrorFor(ex);
    // This must run before the chain, so that an abort anywhere in the cause chain is never routed
    // to an error handler.
    RequestAbortedException.rethrowIfAbort(error);
    return handleNormalException(error);
  }

  private ExecutionResult handleNormalException(BpmError error) {
    IBpmErrorHandler.Result result = handleChain(error);
    return switch (result.getHandledBy()) {
      case DEFAULT -> throw result.getError();
      case CALLER_PROCESS -> handleByCallerProcess(result);
      case PROCESS_ELEMENT_INPUT -> proceedAtInput(result.getError(), result.getCatchingErrorInput());
    };
  }

  /**
   * Asks the chain which input would catch the error, without setting the token's error or data.
   */
  ProcessElementInput findProcessElementInput(Exception ex) {
    return handleChain(getBpmErrorFor(ex)).getCatchingErrorInput();
  }

  private IBpmErrorHandler.Result handleChain(BpmError error) {
    var handlerData = new IBpmErrorHandler.Input(processElement, processToken.getCallStack(), error);
    var bpmErrorHandler = new BpmErrorHandlerChain();
    return bpmErrorHandler.handle(handlerData);
  }

  private BpmError getBpmErrorFor(Exception ex) {
    BpmError bpmError = null;
    if(ex instanceof BpmError) {
      bpmError = (BpmError) ex;
    }
    else {
      bpmError = BpmSystemErrorBuilder.create().withCause(ex).build();
    }
    // Only an error without an element gets this element and the current call stack, so an error
    // that already has an element keeps it.
    if(bpmError.getProcessElement() == null) {
      ProcessElementContextSetter.setProcessElementContext(bpmError, new BpmProcessElementImpl(processElement), processToken.getCallStack().toBpmStackFrameList());
    }
    return bpmError;
  }

  private ExecutionResult handleByCallerProcess(IBpmErrorHandler.Result result) {
    // Returning to the caller with the error set happens only for a suspended call; otherwise the
    // error is thrown.
    if(isSuspendedCall()) {
      processToken.setError(result.getError());
      return ExecutionResult.proceedAtCaller(processToken, true);
    }
    throw result.getError();
  }

  private ExecutionResult proceedAtInput(BpmError error, ProcessElementInput catchingErrorInput) {
    processToken.setError(error);
    ITopLevelProcess catcherProcess = catchingErrorInput.getProcessElement().getTopLevelProcess();
    // A catcher in the same top-level process keeps the token data, filled from the error if the
    // token has none. A catcher in another process starts with null data.
    boolean isCatcherInSameProcess = catcherProcess.equals(processElement.getTopLevelProcess());
    if(isCatcherInSameProcess) {
      if(processToken.getProcessData() == null) {
        processToken.setProcessData(error.getProcessData());
      }
    }
    else {
      processToken.setProcessData(null);
    }
    return ExecutionResult.proceedAtInput(catchingErrorInput, processToken);
  }

  private boolean isSuspendedCall() {
    // Without a call stack there is no caller, so the call cannot be suspended.
    if (processToken.getCallStack() == null || processToken.getCallStack().isEmpty()) {
      return false;
    }
    // A call counts as suspended when its start event was not executed in the current request.
    return !CallStartEventExecutorAdapter.getCurrentProcessRequestBean()
            .wasStartEventExecutedInThisRequest();
  }

  static void resetCurrentEndlessDetection() {
    ErrorHandlerEndlessDetection.resetLoopDetection();
  }

  public static class UnhandledException extends RuntimeException {

    public UnhandledException(BpmError th) {
      super(th);
    }

  }
}
