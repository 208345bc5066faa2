/*
 * Adapts a ProcessModelVersionService, or an Eclipse IProject through the configuration manager,
 * to its IProcessModelVersion. Any other source object or adapter type yields null. A persistence
 * failure during the lookup is logged and also yields null instead of being thrown.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class ProcessModelVersionAdapterFactory implements IAdapterFactory
{
  private static final Logger LOGGER = Logger
          .getClassLogger(ProcessModelVersionAdapterFactory.class);
  /**
   * Set once in the constructor and used only for the project lookup.
   */
  IApplicationConfigurationManager fApplicationConfigManager;

  public ProcessModelVersionAdapterFactory(
          IApplicationConfigurationManager applicationConfigManager)
  {
    fApplicationConfigManager = applicationConfigManager;
  }

  public Object getAdapter(Object srcObject, Class adapterType)
  {
    if (IProcessModelVersion.class.equals(adapterType))
    {
      try
      {
        if (srcObject instanceof ProcessModelVersionService)
        {
          // The service already holds its version, so no lookup through the manager is needed.
          return ((ProcessModelVersionService) srcObject).getProcessModelVersion();
        }
        else if (srcObject instanceof IProject)
        {
          return fApplicationConfigManager.getProcessModelVersion((IProject) srcObject);
        }
        else
        {
          return null;
        }
      }
      catch (PersistencyException ex)
      {
        // After logging, control falls through to the final return, so callers see null exactly as
        // they would for an unsupported source.
        LOGGER.error("Could not create IProcessModelVersion adapter", ex);
      }
    }
    return null;
  }

  @SuppressWarnings("rawtypes")
  public Class[] getAdapterList()
  {
    return new Class[] { IProcessModelVersion.class };
  }
}
