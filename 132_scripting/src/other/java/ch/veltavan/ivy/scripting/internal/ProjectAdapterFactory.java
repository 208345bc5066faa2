/*
 * Adapts IvyScript class repositories to the Eclipse IProject they belong to. Any other source
 * object or requested type yields null.
 */
package ch.veltavan.ivy.scripting.internal;

import ch.veltavan.ivy.scripting.internal.system.AbstractIvyScriptClassRepositoryWrapper;
import ch.veltavan.ivy.scripting.internal.system.IvyScriptProjectClassRepository;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class ProjectAdapterFactory implements IAdapterFactory
{

  @Override
  public Object getAdapter(Object srcObject, Class adapterType)
  {
    if (adapterType == IProject.class)
    {
      // Only one level of wrapping is removed before the project repository check below.
      if (srcObject instanceof AbstractIvyScriptClassRepositoryWrapper)
      {
        srcObject = ((AbstractIvyScriptClassRepositoryWrapper)srcObject).getWrappedClassRepository();
      }
      if (srcObject instanceof IvyScriptProjectClassRepository)
      {
        return ((IvyScriptProjectClassRepository)srcObject).getProject();
      }
    }
    return null;
  }

  @Override
  public Class<?>[] getAdapterList()
  {
    return new Class[] { IProject.class };
  }

}
