package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.service.ServiceException;

import java.util.Date;
import java.util.List;

/**
 * This object contains information about a ProcessStartEventBean and allows to access the
 * management and runtime data of an eventbean.
 */
public interface IProcessStartEventBeanInfo
{
  IProcessStartEventBeanHolder getEventBeanHolder();

  int getFiringHistorySize();

  void setFiringHistorySize(int firingHistorySize);

  List<IProcessStartEventBeanFiring> getFiringHistory();

  IProcessStartEventBeanRuntime getEventBeanRuntime();

  long getFiringCount();

  long getAverageFiringTimeInMicroSeconds();

  Date getLastStartTimestamp();

  Date getLastFiringTimestamp();

  String getRequestPath();

  /**
   * Initialization and poll errors may be any Throwable. Start and stop errors are always a
   * ServiceException.
   */
  Throwable getLastInitializationError();

  ServiceException getLastStartError();

  ServiceException getLastStopError();

  Throwable getLastPollError();
}
