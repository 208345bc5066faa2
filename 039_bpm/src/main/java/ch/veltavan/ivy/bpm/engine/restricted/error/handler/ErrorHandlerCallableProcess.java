/*
 * Runs the later handlers first; an error they leave unhandled inside a called process is handed
 * to the caller process.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error.handler;

public class ErrorHandlerCallableProcess implements IBpmErrorHandler {

  @Override
  public Result handle(Input input, BpmErrorHandlerChain chain) {
    var result = chain.handle(input);
    if(!result.isHandled() && input.isInCallProcess()) {
      return Result.handleByCallerProcess(result.getError());
    }
    return result;
  }
}
