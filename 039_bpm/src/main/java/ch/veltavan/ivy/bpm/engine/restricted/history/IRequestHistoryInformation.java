package ch.veltavan.ivy.bpm.engine.restricted.history;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

/**
 * Information about an {@link IRequest} of an {@link IElementRequestHistory}
 */
public interface IRequestHistoryInformation
{
  /**
   * The ID of the request these executions belong to, as a string.
   */
  String getRequestId();
  IRequestThread.State getRequestThreadState();
  String getRequestDescription();
}
