/*
 * Adapts Eclipse projects and process model versions to an IJavaConfiguration by looking each one
 * up in the JavaConfigurationManager passed in. Requests for any other adapter type, and sources
 * of any other kind, give null.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * The {@link JavaConfigurationAdapterFactory} creates {@link IJavaConfiguration} from
 * arbitrary objects.
 */
class JavaConfigurationAdapterFactory implements IAdapterFactory
{
  private JavaConfigurationManager manager;

  /**
   * @param _manager
   */
  public JavaConfigurationAdapterFactory(JavaConfigurationManager _manager)
  {
    this.manager = _manager;
  }

  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
   * java.lang.Class)
   */
  @Override
  public Object getAdapter(Object srcObject, Class adapterType)
  {
    // Only this one adapter type is served, the same type returned by getAdapterList.
    if (adapterType == IJavaConfiguration.class)
    {
      try
      {
        if (srcObject instanceof IProject)
        {
          return manager.getJavaConfiguration((IProject) srcObject);
        }
        if (srcObject instanceof IProcessModelVersion)
        {
          return manager.getJavaConfiguration((IProcessModelVersion) srcObject);
        }
        // A source of any other type yields null rather than an exception.
        return null;
      }
      catch (PersistencyException ex)
      {
        // Checked persistence failures are rethrown unchecked because getAdapter cannot declare
        // them.
        throw new RuntimeException(ex);
      }
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  @Override
  public Class[] getAdapterList()
  {
    // Lists the only type that getAdapter answers; the two must stay in step.
    return new Class[] { IJavaConfiguration.class};
  }
}
