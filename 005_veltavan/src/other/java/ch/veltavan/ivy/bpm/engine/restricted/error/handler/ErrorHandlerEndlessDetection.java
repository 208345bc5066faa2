/*
 * Wraps the rest of the error handler chain and watches the cases where that chain picks a
 * catching process element input. It checks whether the same catcher was already chosen during the
 * current request for an error raised at the same process element with the same call stack. A
 * repeat is treated as a loop: the result becomes default handling of a new loop error whose cause
 * is the original error. The seen combinations live in a scoped bean fetched from the global
 * injector, and resetLoopDetection clears them.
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

/**
 * 
 * Detects full loops in error handling. It prevent executing same error start instances caught the same BpmError
 */
public class ErrorHandlerEndlessDetection implements IBpmErrorHandler {
  @Override
  public Result handle(Input input, BpmErrorHandlerChain chain) {
    // The chain runs first, so detection only inspects the final decision made by the later
    // handlers.
    var result = chain.handle(input);
    return loopDetection(result);
  }

  private static Result loopDetection(Result result) {
    // Results handled any other way pass through unchanged and are never recorded in the seen set.
    if (HandleBy.PROCESS_ELEMENT_INPUT != result.getHandledBy()) {
      return result;
    }

    var currentErrorStartRequestBean = getCurrentErrorStartRequestBean();
    if (currentErrorStartRequestBean.loopDetection(result.getCatchingErrorInput(), result.getError())) {

      var error = BpmError.create(ErrorCode.IVY_ERROR_LOOP.getRawCode()) //
              .withCause(result.getError())
              .build();
      return Result.handleDefaultError(error);
    }
    return result;
  }

  @IvyRequestScoped
  private static class ErrorStartRequestBean {
    private final Set<ImmutableTriple<ProcessElementInput, BpmProcessElement, List<BpmStackFrame>>> executedErrorStartInputs =
            new HashSet<>();

    private boolean loopDetection(ProcessElementInput catchingErrorInput, BpmError error) {

      var executionKey = new ImmutableTriple<>(catchingErrorInput, //
              error.getProcessElement(), //
              error.getProcessCallStack());
      // Set.add returns false when an equal triple is already present, so the first occurrence is
      // recorded and reports false while a second equal one reports true; the stack part compares
      // element by element per List.equals.
      return !executedErrorStartInputs.add(executionKey);
    }

    private void reset() {
      executedErrorStartInputs.clear();
    }
  }

  private static ErrorStartRequestBean getCurrentErrorStartRequestBean() {
    // The injector hands out the bean according to the scope annotation on its class, so the seen
    // set lives as long as that scope does.
    return DiCore.getGlobalInjector().getInstance(ErrorStartRequestBean.class);
  }

  public static void resetLoopDetection() {
    getCurrentErrorStartRequestBean().reset();
  }
}
