package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.eventstart.impl.ProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.service.ServiceException;

import com.google.inject.ImplementedBy;

/**
 * Manages the event bean engines of the process model versions.
 */
@ImplementedBy(ProcessStartEventBeanEngineManager.class)
public interface IProcessStartEventBeanEngineManager extends IManager
{
  /**
   * @param processModelVersion the ProcessModelVersion whose engine should be
   *          found
   */
  IProcessStartEventBeanEngine getProcessStartEventBeanEngine(IProcessModelVersion processModelVersion)
          throws ServiceException, PersistencyException;

  /**
   * @return the manager instance
   */
  public static IProcessStartEventBeanEngineManager instance()
  {
    // Looked up from the global injector on every call. Unless another binding exists, Guice uses
    // ProcessStartEventBeanEngineManager through @ImplementedBy.
    return DiCore.getGlobalInjector().getInstance(IProcessStartEventBeanEngineManager.class);
  }
}
