/*
 * Walks a whole project during a full build, listing every data class file the walk reaches under
 * the project root or the two accepted top-level folders.
 */
package ch.veltavan.ivy.designer.dataClasses.builder;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;

public class IvyDataClassBuildVisitor extends BaseIvyDataClassVisitor implements IResourceVisitor
{
  @Override
  public boolean visit(IResource resource)
  {
    if (isIvyClass(resource))
    {
      addResourceToBuild(resource);
      return true;
    }
    else if (isIvyClassFolder(resource))
    {
      return true;
    }
    return false;
  }
}
