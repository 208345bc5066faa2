/*
 * Adapts Eclipse projects and process model versions to a ClassLoader. It asks the
 * JavaConfigurationManager passed in for the Java configuration of the source object and returns
 * that configuration's class loader, or null when no configuration is found.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * The {@link ClassLoaderAdpaterFactory} creates {@link ClassLoader} from
 * arbitrary objects.
 */
public class ClassLoaderAdpaterFactory implements IAdapterFactory
{
  private JavaConfigurationManager manager;

  /**
   * @param _manager
   */
  public ClassLoaderAdpaterFactory(JavaConfigurationManager _manager)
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
    // Any other adapter type falls through to null, matching the single type listed by
    // getAdapterList.
    if (adapterType == ClassLoader.class)
    {
      IJavaConfiguration javaConfig = null;
      try
      {
        if (srcObject instanceof IProject)
        {
          javaConfig = manager.getJavaConfiguration((IProject) srcObject);
        }
        else if (srcObject instanceof IProcessModelVersion)
        {
          javaConfig = manager.getJavaConfiguration((IProcessModelVersion) srcObject);
        }
        // Null here covers two cases: a source that is neither an IProject nor an
        // IProcessModelVersion, and a manager that returns no configuration.
        if (javaConfig == null)
        {
          return null;
        }
        return javaConfig.getClassLoader();
      }
      catch (PersistencyException ex)
      {
        // getAdapter declares no checked exceptions, so the persistence failure is wrapped
        // unchecked and reaches the code that asked for the adapter.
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
    return new Class[] { ClassLoader.class };
  }
}
