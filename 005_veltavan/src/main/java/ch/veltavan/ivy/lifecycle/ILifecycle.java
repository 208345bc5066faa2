package ch.veltavan.ivy.lifecycle;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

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
  default void start()
  {
    // A lifecycle written in the monitor form is started through it.
    try
    {
      start(new NullProgressMonitor());
    }
    catch (RuntimeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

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
  default void stop()
  {
    try
    {
      stop(new NullProgressMonitor());
    }
    catch (RuntimeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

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
