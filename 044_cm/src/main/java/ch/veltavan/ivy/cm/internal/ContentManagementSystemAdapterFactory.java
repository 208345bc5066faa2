package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts an IProcessModelVersion to its IContentManagementSystem. Every other adaptable or adapter
 * type yields null.
 */
class ContentManagementSystemAdapterFactory implements IAdapterFactory
{

  private final static Logger LOGGER = Logger.getPackageLogger(ContentManagementSystemAdapterFactory.class);

  private IContentManagement fContentManagement;

  /**
   * Creates a new instance which uses the specified content management.
   * @param cm the content management
   */
  ContentManagementSystemAdapterFactory(IContentManagement cm)
  {
    fContentManagement = cm;
  }

  /**
   * {@inheritDoc}
   *
   * Two adapteable types are supported:
   *
   * <pre>
   * (1) for ProcessModelVersions to ContentManagementSystems
   *     IContentManagement cm = ...
   *     IContentManagementSystem cms = (IContentManagementSystem) ((IAdaptable) cm).getAdapter(IProcessModelVersion)
   * </pre>
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (!(IContentManagementSystem.class.equals(adapterType)))
    {
      return null;
    }

    // Result is IContentManagementSystem
    IContentManagementSystem cms = null;

    try
    {
      if (adaptableObject instanceof IProcessModelVersion)
      {
        // (1)
        cms = fContentManagement.findCms((IProcessModelVersion) adaptableObject);
      }
      else
      {
        return null;
      }

      return cms;
    }
    catch (PersistencyException ex)
    {
      // A persistency failure is logged and reported as no adapter, so callers only ever see null.
      LOGGER.warn("Could not access content management system", ex);
      return null;
    }
  }

  @Override
  public Class<?>[] getAdapterList()
  {
    // Must list exactly the type getAdapter accepts.
    return new Class[] { IContentManagementSystem.class };
  }

}
