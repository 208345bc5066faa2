/*
 * Collects resources to build and to remove during a project walk, and supplies the tests that
 * subclasses use to pick data class files and to decide where to descend. The builder reads both
 * lists once the walk ends.
 */
package ch.veltavan.ivy.designer.dataClasses.builder;

import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

class BaseIvyDataClassVisitor
{
  private final List<IResource> resourcesToBuild = new ArrayList<>();
  private final List<IResource> resourcesToRemove = new ArrayList<>();

  List<IResource> getResourcesToBuild()
  {
    return resourcesToBuild;
  }

  void addResourceToBuild(IResource resourceToBuild)
  {
    resourcesToBuild.add(resourceToBuild);
  }

  List<IResource> getResourcesToRemove()
  {
    return resourcesToRemove;
  }

  void addResourceToRemove(IResource resourceToRemove)
  {
    resourcesToRemove.add(resourceToRemove);
  }

  boolean isIvyClass(IResource resourceToCheck)
  {
    return DataClassFileExtensions.isDataClass(resourceToCheck);
  }

  boolean isIvyClassFolder(IResource resourceToCheck)
  {
    IPath path = resourceToCheck.getProjectRelativePath();
    // The project itself has no project-relative segments; answering true lets a walk descend from
    // it.
    if (path.segmentCount() == 0)
    {
      return true;
    }

    String firstFolder = path.segment(0);
    // Any resource, file or folder, under another top-level folder is pruned.
    if ((!"dataclasses".equals(firstFolder) && !"src_hd".equals(firstFolder)))
    {
      return false;
    }

    return true;
  }
}
