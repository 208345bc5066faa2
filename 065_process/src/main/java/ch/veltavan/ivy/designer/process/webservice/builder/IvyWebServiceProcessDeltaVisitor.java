/*
 * Incremental walk over a resource delta. Web service processes that were added or changed go to
 * the build list, and removed ones go to the remove list. Descent follows the same folder rule as
 * the full walk.
 */
package ch.veltavan.ivy.designer.process.webservice.builder;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

@SuppressWarnings("restriction")
class IvyWebServiceProcessDeltaVisitor extends BaseIvyWebServiceProcessVisitor implements IResourceDeltaVisitor
{

  @Override
  public boolean visit(IResourceDelta delta)
  {
    IResource resource = delta.getResource();
    if (isWebServiceProcess(resource))
    {
      // The kind is a bit mask, and ADDED or CHANGED is tested before REMOVED, so a delta carrying
      // build bits is built rather than removed.
      if (((delta.getKind() & IResourceDelta.ADDED) == IResourceDelta.ADDED)
              || ((delta.getKind() & IResourceDelta.CHANGED) == IResourceDelta.CHANGED))
      {
        addResourceToBuild(resource);
      }
      else if ((delta.getKind() & IResourceDelta.REMOVED) == IResourceDelta.REMOVED)
      {
        addResourceToRemove(resource);
      }
      // The walk continues below a web service process, the same as in the full walk.
      return true;
    }
    return isProcessFolder(resource);
  }
}
