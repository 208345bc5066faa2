/*
 * Turns an exception thrown while a process element runs into an ExecutionResult for its token.
 * The exception is converted to a BpmError and given the element and call-stack context. It is
 * then passed through a fresh BpmErrorHandlerChain. The chain's verdict decides the outcome: the
 * error is thrown, handed back to the caller, or the token continues at a catching input. When the
 * token continues, its error and process data are set first.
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
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.ProcessElementContextSetter;
import ch.veltavan.ivy.bpm.error.impl.BpmProcessElementImpl;

public class BpmErrorHandler {

  private final ProcessElement processElement;

  private final ProcessToken processToken;

  public BpmErrorHandler(ProcessElement processElement, ProcessToken processToken) {
    this.processElement = processElement;
    this.processToken = processToken;
  }

  /**
   * UnhandledException is rethrown before any conversion, so it never reaches the handler chain.
   * The abort check runs after conversion, so an error that is rethrown carries the element
   * context.
   */
  public ExecutionResult handleException(Exception ex) throws BpmError {
    if (ex instanceof UnhandledException) {
      throw (UnhandledException) ex;
    }

    BpmError error = getBpmErrorFor(ex);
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
   * Runs the same chain but only reports the catching input; neither the error nor the process
   * data is set on the token here.
   */
  public ProcessElementInput findProcessElementInput(Exception ex) {
    return handleChain(getBpmErrorFor(ex)).getCatchingErrorInput();
  }

  private IBpmErrorHandler.Result handleChain(BpmError error) {
    // A new chain is built on every call, fed with the element, the token's call stack and the
    // error.
    var handlerData = new IBpmErrorHandler.Input(processElement, processToken.getCallStack(), error);
    var bpmErrorHandlerChain = new BpmErrorHandlerChain();
    return bpmErrorHandlerChain.handle(handlerData);
  }

  private BpmError getBpmErrorFor(Exception ex) {
    BpmError bpmError;
    if (ex instanceof BpmError) {
      bpmError = (BpmError) ex;
    }
    else {
      bpmError = BpmSystemErrorBuilder.create().withCause(ex).build();
    }
    // Context is set only when the error has no process element yet, so an error raised with its
    // own element keeps that origin.
    if (bpmError.getProcessElement() == null) {
      ProcessElementContextSetter.setProcessElementContext(bpmError,
              new BpmProcessElementImpl(processElement),
              processToken.getCallStack().toBpmStackFrameList());
    }
    return bpmError;
  }

  private ExecutionResult handleByCallerProcess(IBpmErrorHandler.Result result) {
    // The error is handed back to the caller only when a call stack exists and the start event was
    // not executed in this request; in every other case it is thrown.
    if (isSuspendedCall()) {
      processToken.setError(result.getError());
      return ExecutionResult.proceedAtCaller(processToken, true);
    }
    throw result.getError();
  }

  private ExecutionResult proceedAtInput(BpmError error, ProcessElementInput catchingErrorInput) {
    processToken.setError(error);

    // If the catcher is in this top-level process, existing data is kept and only filled from the
    // error's data when the token has none; a catcher in another top-level process gets null data.
    var catcherProcess = catchingErrorInput.getProcessElement().getTopLevelProcess();
    var isCatcherInSameProcess = catcherProcess.equals(processElement.getTopLevelProcess());
    if (isCatcherInSameProcess) {
      if (processToken.getProcessData() == null) {
        processToken.setProcessData(error.getProcessData());
      }
    } else {
      processToken.setProcessData(null);
    }
    return ExecutionResult.proceedAtInput(catchingErrorInput, processToken);
  }

  private boolean isSuspendedCall() {
    if (processToken.getCallStack() != null
        && !processToken.getCallStack().isEmpty()
        && !CallStartEventExecutorAdapter.getCurrentProcessRequestBean().wasStartEventExecutedInThisRequest()) {
      return true;
    }
    return false;
  }

  /**
   * Wraps a BpmError that handleException must rethrow without passing it through the handler
   * chain.
   */
  public static class UnhandledException extends RuntimeException {

    public UnhandledException(BpmError th) {
      super(th);
    }
  }

  public static void resetCurrentEndlessDetection() {
    ErrorHandlerEndlessDetection.resetLoopDetection();
  }
}
