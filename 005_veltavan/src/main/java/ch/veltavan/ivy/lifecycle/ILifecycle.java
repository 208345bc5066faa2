package ch.veltavan.ivy.lifecycle;

import ch.veltavan.api.PublicAPI;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A lifecycle that can be started and stopped.
 */
@PublicAPI
public interface ILifecycle
{
  /**
   * Starts this lifecycle instance.
   */
  @PublicAPI
  void start();

  /**
   * Starts this lifecycle instance, reporting to the given monitor.
   */
  default void start(IProgressMonitor progressMonitor) throws Exception
  {
    start();
  }

  /**
   * Stops this lifecycle instance.
   */
  @PublicAPI
  void stop();

  /**
   * Stops this lifecycle instance, reporting to the given monitor.
   */
  default void stop(IProgressMonitor progressMonitor) throws Exception
  {
    stop();
  }
  
  /**
   * The name of this lifecycle
   */
  @PublicAPI
  String getName();
}
