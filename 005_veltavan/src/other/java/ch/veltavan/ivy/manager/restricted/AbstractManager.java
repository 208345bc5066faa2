/*
 * Base class for managers: start and stop are final and guarded by a started flag, so repeated
 * calls only log, while subclasses put their work in doStart and doStop. Injection calls
 * registerManager, which hands the instance to the managers manager.
 */
package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

public abstract class AbstractManager implements IManager {

  private static final Logger LOGGER = Logger.getLogger(AbstractManager.class);

  private boolean started = false;

  @Override
  public final void start() {
    try {
      if (started) {
        // This exception is never thrown; it exists only to give the log entry a stack trace.
        IllegalStateException alreadyStartedException = new IllegalStateException("Manager already started");
        LOGGER.warn("Manager ''{0}'' is already started.", alreadyStartedException, getName());
      } else {
        // The flag is set before doStart runs, so if doStart fails the manager still counts as
        // started and a later start only logs a warning.
        started = true;
        doStart();
      }
    } catch (IvyRuntimeException ex) {
      // IvyRuntimeException passes through unchanged, while any other exception is wrapped
      // together with the manager name.
      throw ex;
    } catch (Exception ex) {
      throw new IvyRuntimeException("Error occured while starting " + getName(), ex);
    }
  }

  protected void doStart() {}

  @Override
  public final void stop() {
    try {
      if (started) {
        // The flag is cleared before doStop, so a failing doStop still leaves the manager marked
        // as stopped.
        started = false;
        doStop();
      } else {
        IllegalStateException alreadyStoppedException = new IllegalStateException("Manager already stopped");
        LOGGER.debug("Manager ''{0}'' is already stopped.", alreadyStoppedException, getName());
      }
    } catch (Exception ex) {
      throw new IvyRuntimeException("Could not stop " + getName(), ex);
    }
  }

  protected void doStop() {}

  @Inject
  public void registerManager(IManagersManager managersManager) {
    managersManager.register(this);
  }
}
