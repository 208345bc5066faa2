/*
 * Hides the project's top-level target folder and every folder below it; other elements pass.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class IvyMavenBuildDirFilter extends ViewerFilter
{
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    if (element instanceof IFolder)
    {
      var dir = (IFolder) element;
      // Segment 0 is the first folder under the project, so target/classes is hidden as well.
      var firstDir = dir.getProjectRelativePath().segment(0);
      return !"target".equals(firstDir);
    }
    return true;
  }

}
