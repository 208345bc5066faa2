/*
 * Eclipse adapter factory that yields an IWindowTypeManager for an IProject or an IIvyProject. An
 * IProject is first adapted to IIvyProject; each successful request builds a new
 * WindowTypeManager, and any other object or adapter type gets null.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.exec.restricted.application.IWindowTypeManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class WindowTypeManagerAdapterFactory implements IAdapterFactory
{

  /**
   * The only adapter type advertised through getAdapterList.
   */
  private Class<?>[] fAdapterTypes = { IWindowTypeManager.class };

  /**
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
   */
  @Override
@SuppressWarnings("rawtypes")
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (adapterType.equals(IWindowTypeManager.class))
    {
      IIvyProject ivyProject = null;
      if (adaptableObject instanceof IProject)
      {
        // An IProject that cannot be adapted leaves ivyProject null, so no manager is returned.
        ivyProject = ((IProject) adaptableObject).getAdapter(IIvyProject.class);
      }
      if (adaptableObject instanceof IIvyProject)
      {
        ivyProject = (IIvyProject) adaptableObject;
      }
      if (ivyProject != null)
      {
        return (new WindowTypeManager(ivyProject));
      }
    }
    return null;
  }

  /**
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  @Override
public Class<?>[] getAdapterList()
  {
    return fAdapterTypes;
  }
}
