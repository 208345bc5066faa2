/*
 * Lets the Eclipse adapter mechanism turn an IProject into its IProjectDataClassManager by
 * delegating to the data class manager given at construction. Any other adaptable object or
 * adapter type yields null.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

class DataClassManagerAdapterFactory implements IAdapterFactory
{
  private static final Logger LOGGER = Logger.getClassLogger(DataClassManagerAdapterFactory.class);
  
  private final IDataClassManager fDataClassManager;

  public DataClassManagerAdapterFactory(IDataClassManager dataClassManager)
  {
    fDataClassManager = dataClassManager;
  }
  
  
  @SuppressWarnings("rawtypes")
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    try
    {
      // Both checks must pass, so the cast below is only reached for an IProject; otherwise null
      // tells the caller this factory cannot adapt the pair.
      if (!IProjectDataClassManager.class.equals(adapterType) ||
          !(adaptableObject instanceof IProject))
      {
        return null;
      }
      return fDataClassManager.getProjectDataModelFor((IProject) adaptableObject);
    }
    catch (ResourceDataModelException ex)
    {
      // A failed model lookup is logged and turned into null, so callers see it the same way as an
      // unsupported adaptation.
      LOGGER.error("Error while getting adapter for IProjectDataClassManager.", ex);
      return null;
    }
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Class<?>[] getAdapterList()
  {
    Class[] adaptedTypes = new Class[]
    {
        IProjectDataClassManager.class
    };
    return adaptedTypes;
  }

}
