/*
 * Lets an IIvyProject be adapted to IExternalDatabaseProjectInscriptionContext by calling the
 * manager's get-or-create lookup, so repeated adaptations of one project return the same context.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.IAdapterFactory;

class ExternalDatabaseProjectContextAdapterFactory implements IAdapterFactory
{
  private final static Logger LOGGER = Logger.getPackageLogger(ExternalDatabaseProjectContextAdapterFactory.class);
  
  private ExternalDatabaseManager manager;
  
  ExternalDatabaseProjectContextAdapterFactory(ExternalDatabaseManager _manager)
  {
    manager = _manager;
  }
  
  /**
   * Answers only for that adapter type on an IIvyProject, and returns null for anything else. A
   * ResourceDataModelException is logged and rethrown unchecked, because getAdapter declares no
   * checked exceptions.
   */
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (IExternalDatabaseProjectInscriptionContext.class.equals(adapterType) &&
        (adaptableObject instanceof IIvyProject))
    {
      try
      {
        return manager.getExternalDatabaseProjectInscriptionContext((IIvyProject)adaptableObject);
      }
      catch(ResourceDataModelException ex)
      {
        LOGGER.error("Could not adapt IIvyProject to IExternalDatabaseProjectContext", ex);
        throw new RuntimeException(ex);
      }
    }
    return null;
  }

  @Override
  public Class[] getAdapterList()
  {
    return new Class[] { IExternalDatabaseProjectInscriptionContext.class };
  }
}
