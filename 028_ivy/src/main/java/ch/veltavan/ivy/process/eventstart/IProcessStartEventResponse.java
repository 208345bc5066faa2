package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;

/**
 * This is the response for an ProcessStart.
 */
public interface IProcessStartEventResponse extends IResponse
{
  /**
   * @return The started task
   */
  ITask getStartedTask();

  /**
   * @return The started case
   */
  ICase getStartedCase();
}
