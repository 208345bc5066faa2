/*
 * Hides only the folder whose project-relative path is exactly webContent. The match is
 * case-sensitive, so WebContent or a nested sub/webContent still shows, and non-folders pass.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters out the classic webcontent dirname: webContent
 */
public class WebContentDirFilter extends ViewerFilter
{
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    if (element instanceof IFolder)
    {
      return select((IFolder) element);
    }
    return true;
  }

  private static boolean select(IFolder dir)
  {
    String relativePath = dir.getProjectRelativePath().toPortableString();
    if ("webContent".equals(relativePath))
    {
      return false;
    }
    return true;
  }
}
