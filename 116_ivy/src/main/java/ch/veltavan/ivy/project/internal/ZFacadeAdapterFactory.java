/*
 * Gives the ZFacade for an Eclipse project or a process model version by first adapting it to
 * IIvyProject. It returns null when that adaptation fails or another adapter type is requested.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class ZFacadeAdapterFactory implements IAdapterFactory
{

  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (adapterType == ZFacade.class)
    {
      IIvyProject ivyProject = null;
      if (adaptableObject instanceof IProject)
      {
        ivyProject = ((IProject)adaptableObject).getAdapter(IIvyProject.class);
      }
      else if (adaptableObject instanceof IProcessModelVersion)
      {
        ivyProject = (IIvyProject) ((IProcessModelVersion)adaptableObject).getAdapter(IIvyProject.class);
      }
      // Sources of other types, or ones that cannot be adapted, leave this null, and null is
      // returned.
      if (ivyProject != null)
      {
        return ivyProject.getZFacade();
      }
    }
    return null;
  }

  public Class<?>[] getAdapterList()
  {
    return new Class[] {ZFacade.class};
  }

}
