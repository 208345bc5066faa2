/*
 * Passes the error down the chain and, when the result routes it to a process element input,
 * records that input together with the error's process element and call stack. Seeing the same
 * combination a second time in the same request scope replaces the result with a default error
 * that carries the loop error code and has the original error as its cause.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error.handler;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.BpmProcessElement;
import ch.veltavan.ivy.bpm.error.BpmStackFrame;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutableTriple;

public class ErrorHandlerEndlessDetection implements IBpmErrorHandler {

  @Override
  public Result handle(Input input, BpmErrorHandlerChain chain) {
    Result result = chain.handle(input);
    return loopDetection(result);
  }

  private static Result loopDetection(Result result) {
    // Only results routed to a catching element input can start another run of error handling, so
    // all other results pass through unchanged.
    if (HandleBy.PROCESS_ELEMENT_INPUT != result.getHandledBy()) {
      return result;
    }
    ErrorStartRequestBean currentErrorStartRequestBean = getCurrentErrorStartRequestBean();
    if (currentErrorStartRequestBean.loopDetection(result.getCatchingErrorInput(), result.getError())) {
      BpmError error = BpmError.create(ErrorCode.IVY_ERROR_LOOP.getRawCode())
              .withCause(result.getError())
              .build();
      return Result.handleDefaultError(error);
    }
    return result;
  }

  @IvyRequestScoped
  private static class ErrorStartRequestBean {

    private final Set<ImmutableTriple<ProcessElementInput, BpmProcessElement, List<BpmStackFrame>>> executedErrorStartInputs = new HashSet<>();

    private boolean loopDetection(ProcessElementInput catchingErrorInput, BpmError error) {
      var executionKey = new ImmutableTriple<>(catchingErrorInput, error.getProcessElement(), error.getProcessCallStack());
      // Set.add returns false for a triple already present, which marks a repeat.
      return !executedErrorStartInputs.add(executionKey);
    }

    private void reset() {
      executedErrorStartInputs.clear();
    }
  }

  private static ErrorStartRequestBean getCurrentErrorStartRequestBean() {
    return DiCore.getGlobalInjector().getInstance(ErrorStartRequestBean.class);
  }

  /**
   * Empties the set of the bean for the current request scope, so earlier catches no longer count
   * as repeats.
   */
  public static void resetLoopDetection() {
    getCurrentErrorStartRequestBean().reset();
  }
}
