package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.restricted.error.handler.ErrorHandlerEndlessDetection;

/**
 * Static helper BpmErrorHandler.
 */
@PublicAPI
public class BpmErrorHandler
{

  /**
   * Resets the endless loop detection of the error handler.
   */
  @PublicAPI
  public static void resetLoopDetection()
  {
    // Exposes the engine's endless loop detection reset as public API; the detection state is not
    // held here.
    ErrorHandlerEndlessDetection.resetLoopDetection();
  }
}
