package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Abstract implementation of the {@link IManager} which manages start and stop of manager
 * and also deal with the state if stopped or started.
 *
 */
public abstract class AbstractManager implements IManager {

  private static final Logger LOGGER = Logger.getLogger(AbstractManager.class);

  private boolean started = false;

  @Override
  public final void start()
  {
    try
    {
      if(started)
      {
        IllegalStateException e = new IllegalStateException("Manager already started");
        LOGGER.warn("Manager ''{0}'' is already started.", e, getName());
      }
      else
      {
        // Set before doStart, so a failing doStart still leaves the manager marked started, and a
        // later start only logs a warning.
        started = true;
        doStart();
        doStart(SubMonitor.convert(null));
      }
    }
    catch (IvyRuntimeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Error occured while starting " + getName(), ex);
    }
  }

  protected void doStart() {}

  /**
   * Start work of a manager written in the monitor form; runs after {@link #doStart()}.
   */
  protected void doStart(SubMonitor monitor) throws Exception {}

  @Override
  public final void stop()
  {
    try
    {
      if (started)
      {
        // Cleared before doStop, so after a failing doStop a second stop call does not run doStop
        // again.
        started = false;
        doStop();
        doStop(SubMonitor.convert(null));
      }
      else
      {
        IllegalStateException e = new IllegalStateException("Manager already stopped");
        LOGGER.debug("Manager ''{0}'' is already stopped.", e, getName());
      }
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Could not stop " + getName(), ex);
    }
  }

  protected void doStop() {
    // intentionally do nothing
  }

  /**
   * Stop work of a manager written in the monitor form; runs after {@link #doStop()}.
   */
  protected void doStop(SubMonitor monitor) throws Exception {}

  @Inject
  public void registerManager(IManagersManager managersManager) {
    managersManager.register(this);
  }
}
