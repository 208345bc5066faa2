/*
 * Defines the contract for chained error handlers, along with the input they read and the result
 * they return. A handler either returns its own result or calls chain.handle to get the result of
 * the later handlers, which it may then replace.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error.handler;

import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.error.BpmError;

@FunctionalInterface
public interface IBpmErrorHandler {
  Result handle(Input input, BpmErrorHandlerChain chain);

  /**
   * DEFAULT means no handler took the error, CALLER_PROCESS passes it to the calling process, and
   * PROCESS_ELEMENT_INPUT routes it to a catching element input.
   */
  public static enum HandleBy {
    DEFAULT,
    CALLER_PROCESS,
    PROCESS_ELEMENT_INPUT,
  }

  public static class Input {
    private final ProcessElement processElement;
    private final CallStack callStack;
    private final BpmError error;

    public Input(ProcessElement processElement, CallStack callStack, BpmError error) {
      this.processElement = processElement;
      this.callStack = callStack;
      this.error = error;
    }

    public ProcessElement getProcessElement() {
      return processElement;
    }

    /**
     * A non-empty call stack means the element runs inside a called process.
     */
    public boolean isInCallProcess() {
      return !callStack.isEmpty();
    }

    public BpmError getError() {
      return error;
    }
  }

  public static class Result {

    private final HandleBy handledBy;
    private final BpmError error;
    /**
     * Set only for PROCESS_ELEMENT_INPUT results; the other factories leave it null.
     */
    private final ProcessElementInput catchingErrorInput;

    public Result(HandleBy handledBy, BpmError error, ProcessElementInput catchingErrorInput) {
      this.error = error;
      this.catchingErrorInput = catchingErrorInput;
      this.handledBy = handledBy;
    }

    public static Result handleByProcessElementInput(BpmError error, ProcessElementInput processElementInput) {
      return new Result(HandleBy.PROCESS_ELEMENT_INPUT,
              error,
              processElementInput);
    }

    public static Result handleByCallerProcess(BpmError error) {
      return new Result(HandleBy.CALLER_PROCESS,
              error, null);
    }

    public static Result handleDefaultError(BpmError error) {
      return new Result(HandleBy.DEFAULT,
              error, null);
    }

    public HandleBy getHandledBy() {
      return handledBy;
    }

    public BpmError getError() {
      return error;
    }

    public ProcessElementInput getCatchingErrorInput() {
      return catchingErrorInput;
    }

    /**
     * Only DEFAULT counts as unhandled, so a caller-process result stops later fallbacks such as
     * the error process search.
     */
    public boolean isHandled() {
      if (getHandledBy() != HandleBy.DEFAULT) {
        return true;
      } else {
        return false;
      }
    }
  }
}
