package ch.veltavan.ivy.lifecycle;

import ch.veltavan.api.PublicAPI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A component with a lifecycle that can be started and stopped.
 */
@PublicAPI
public interface ILifecycle
{
  /**
   * Starts this component.
   * 
   * @param progressMonitor eclipse progress monitor to provide user feedback
   */
  @PublicAPI
  public void start(IProgressMonitor progressMonitor) throws Exception;

  /**
   * @see #start(IProgressMonitor)
   */
  public default void start() throws Exception
  {
    // NullProgressMonitor discards progress reports, so this runs start without feedback;
    // exceptions propagate unchanged.
    start(new NullProgressMonitor());
  }

  /**
   * Stops this component.
   * 
   * @param progressMonitor progress monitor to provide user feedback
   */
  @PublicAPI
  public void stop(IProgressMonitor progressMonitor) throws Exception;

  /**
   * @see #stop(IProgressMonitor)
   */
  public default void stop() throws Exception
  {
    // Same as start(): stop runs without progress feedback and its exceptions reach the caller.
    stop(new NullProgressMonitor());
  }

  /**
   * @return A display name of this technology
   */
  @PublicAPI
  public String getName();
}
