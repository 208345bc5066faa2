/*
 * Viewer filter that decides visibility from the resource's parent path; non-resource elements
 * always pass.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the direct children of the project's top level cms folder.
 */
public class IvyManagedCms extends ViewerFilter
{
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    if (element instanceof IResource)
    {
      var resource = (IResource) element;
      var parent = resource.getParent();
      IPath projectRelative = parent.getProjectRelativePath();
      // Example: cms/en has parent cms (one segment) and is hidden. The cms folder itself has the
      // project as parent and stays. cms/en/x has a two-segment parent and stays.
      if (projectRelative.segmentCount() == 1 && "cms".equals(projectRelative.segment(0)))
      {
        return false;
      }
    }
    return true;
  }
}
