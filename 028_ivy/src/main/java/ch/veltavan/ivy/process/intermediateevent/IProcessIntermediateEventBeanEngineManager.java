package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.impl.ProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.service.ServiceException;

import com.google.inject.ImplementedBy;

/**
 * Guice binds this implementation when no explicit binding for the interface exists.
 */
@ImplementedBy(ProcessIntermediateEventBeanEngineManager.class)
public interface IProcessIntermediateEventBeanEngineManager
    extends IManager
{
  /**
   * Gets access to the process intermediate event bean engine of the given process model version.
   * 
   * @param processModelVersion requested process model version
   * @return requested process intermediate event bean engine, never <code>null</code>
   * @throws ServiceException if any error occurs on service level
   * @throws PersistencyException if privileges are missing
   */
  IProcessIntermediateEventBeanEngine getProcessIntermediateEventBeanEngine(
      IProcessModelVersion processModelVersion) throws ServiceException, PersistencyException;

  static IProcessIntermediateEventBeanEngineManager instance()
  {
    // Resolved through the global injector on every call; whether repeated calls return the same
    // object depends on the scope of the binding.
    return DiCore.getGlobalInjector().getInstance(IProcessIntermediateEventBeanEngineManager.class);
  }
}
