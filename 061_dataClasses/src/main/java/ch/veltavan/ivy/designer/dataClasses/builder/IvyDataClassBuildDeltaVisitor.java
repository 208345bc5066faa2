/*
 * Sorts the resources in a delta into data class files to regenerate and data class files to
 * remove, descending only from the project root and from the two top-level folders the base class
 * accepts.
 */
package ch.veltavan.ivy.designer.dataClasses.builder;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

class IvyDataClassBuildDeltaVisitor extends BaseIvyDataClassVisitor implements IResourceDeltaVisitor
{
  @Override
  public boolean visit(IResourceDelta delta)
  {
    IResource resource = delta.getResource();
    if (isIvyClass(resource))
    {
      // Added and changed files are both regenerated; a removed file goes to the removal list
      // instead.
      if ((delta.getKind() & IResourceDelta.ADDED) == IResourceDelta.ADDED
          || (delta.getKind() & IResourceDelta.CHANGED) == IResourceDelta.CHANGED)
      {
        addResourceToBuild(resource);
      }
      else if ((delta.getKind() & IResourceDelta.REMOVED) == IResourceDelta.REMOVED)
      {
        addResourceToRemove(resource);
      }
      return true;
    }
    else if (isIvyClassFolder(resource))
    {
      return true;
    }
    return false;
  }
}
