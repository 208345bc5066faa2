/*
 * Turns an Eclipse IProject into its IProjectProcessDataPersistenceConfigManager by asking the
 * IProcessDataPersistenceConfigManager passed to the constructor for that project's data model.
 * The adapter list names this one target type only.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel.internal;

import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class ProjectProcessDataPersistenceConfigAdapterFactory implements IAdapterFactory
{

  private IProcessDataPersistenceConfigManager persistenceConfigProvider;

  protected ProjectProcessDataPersistenceConfigAdapterFactory(IProcessDataPersistenceConfigManager _persistenceConfigProvider)
  {
    persistenceConfigProvider = _persistenceConfigProvider;
  }

  @Override
  public Object getAdapter(Object srcObject, Class adapterType)
  {
    // Both checks must pass. Any other adapter type or source object falls through to null, which
    // means no adapter is offered.
    if (IProjectProcessDataPersistenceConfigManager.class.equals(adapterType) && srcObject instanceof IProject)
    {
      IProject project = (IProject) srcObject;
      try
      {
        return persistenceConfigProvider.getProjectDataModelFor(project);
      }
      catch (ResourceDataModelException ex)
      {
        // getAdapter declares no checked exceptions, so the failure to load the model is wrapped
        // unchecked and keeps the original exception as its cause.
        throw new IllegalStateException(ex);
      }
    }
    return null;
  }

  @Override
  public Class[] getAdapterList()
  {
    return new Class[]
    { IProjectProcessDataPersistenceConfigManager.class };
  }

}
