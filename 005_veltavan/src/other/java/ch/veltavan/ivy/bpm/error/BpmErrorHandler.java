/*
 * Public entry point that resets the error handler's endless-loop detection by delegating to
 * ErrorHandlerEndlessDetection.
 */
package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.restricted.error.handler.ErrorHandlerEndlessDetection;

@PublicAPI
public interface BpmErrorHandler
{
  @PublicAPI
  public static void resetLoopDetection()
  {
    ErrorHandlerEndlessDetection.resetLoopDetection();
  }
}
