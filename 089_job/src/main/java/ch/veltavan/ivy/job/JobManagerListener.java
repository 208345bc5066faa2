/*
 * Receives log messages from a job manager it was registered with through addListener.
 */
package ch.veltavan.ivy.job;

public interface JobManagerListener
{
  void log(String message);
}
