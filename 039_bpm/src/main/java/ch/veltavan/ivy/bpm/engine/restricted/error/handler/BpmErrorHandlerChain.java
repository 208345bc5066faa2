/*
 * Runs the handlers as nested calls in list order: each gets this chain and calls handle to reach
 * the next, and past the fourth a default result comes back.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error.handler;

import java.util.Arrays;
import java.util.List;

public class BpmErrorHandlerChain {
  private static final List<IBpmErrorHandler> HANDLERS =
          Arrays.asList(new ErrorHandlerProjectErrorProcess(),
                 new ErrorHandlerEndlessDetection(),
                 new ErrorHandlerCallableProcess(),
                 new ErrorHandlerLocalProcess());

  private int pos;

  public IBpmErrorHandler.Result handle(IBpmErrorHandler.Input input) {
    try {
      // pos counts nesting depth, and the finally undoes each increment; for example, the fifth
      // nested call sets pos to 5, beyond size 4.
      pos++;
      if (pos > HANDLERS.size()) {
        return IBpmErrorHandler.Result.handleDefaultError(input.getError());
      }
      return HANDLERS.get(pos - 1).handle(input, this);
    } finally {
      pos--;
    }

  }
}
