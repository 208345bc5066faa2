package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.di.restricted.DiUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.licence.LicenceException;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A manager is a lifecycle case that is represented by its name
 * and its actual state, started or not.
 */
public abstract class AbstractManager implements IManager
{
  private static final Logger LOGGER = Logger.getLogger(AbstractManager.class);

  private boolean started = false;

  /**
   * Checked only with assertions enabled. A second instance of the same class would be rejected by
   * register as a duplicate.
   */
  public AbstractManager()
  {
    assert DiUtil.hasSingletonAnnotation(getClass()) : "Singleton manager '"+getClass()+"' "
            + "needs the '"+Singleton.class+"' annotation";
  }

  /**
   * Called by the manager control flow when the actual manager is to be started.
   * @param mon the progress monitor
   * @throws Exception any exception
   */
  protected abstract void doStart(SubMonitor mon) throws Exception;

  /**
   * Called by the manager control flow when the actual manager is to be stopped.
   * Empty implementation. Override as needed.
   * @param mon the progress monitor
   * @throws Exception any exception
   */
  protected void doStop(SubMonitor mon) throws Exception {}

  @Override
  public final void start(IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, "Start "+getName(), 10);
    try
    {
      // A repeated start only logs a warning with a stack trace; doStart is not called again.
      if (started)
      {
        IllegalStateException alreadyStartedException = new IllegalStateException("Manager already started");
        LOGGER.warn("Manager ''{0}'' is already started.", alreadyStartedException, getName());
      }
      else
      {
        // Set before doStart, so a failing doStart still counts as started and a later stop will
        // run doStop.
        started = true;
        doStart((SubMonitor) MonitorUtil.newSub(monitor, 10));
      }
    }
    catch (RuntimeLicenceException ex)
    {
      throw ex;
    }
    catch (LicenceException ex)
    {
      throw new RuntimeLicenceException(ex.getMessage());
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Error occured while starting "+getName(), ex);
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  public final void stop(IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, "Stop "+getName(), 10);
    try
    {
      if (started)
      {
        // Cleared before doStop, so a failing doStop is not run again by a later stop.
        started = false;
        doStop((SubMonitor) MonitorUtil.newSub(monitor, 10));
      }
      else
      {
        IllegalStateException alreadyStoppedException = new IllegalStateException("Manager already stopped");
        LOGGER.debug("Manager ''{0}'' is already stopped.", alreadyStoppedException, getName());
      }
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Could not stop "+getName(), ex);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Called by the injector after construction, so every injected manager registers itself. This is
   * what drives the recursion in ManagersManager.create.
   */
  @Inject
  public void registerManager(IManagersManager managersManager)
  {
    managersManager.register(this);
  }
}
