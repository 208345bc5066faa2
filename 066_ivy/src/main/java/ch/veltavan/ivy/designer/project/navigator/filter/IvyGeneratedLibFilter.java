/*
 * Hides Ivy-managed library folders in the navigator. The folders lib_ws, lib/mvn-deps and
 * lib/generated are always rejected. The lib folder itself is shown only while it holds some other
 * subfolder. Non-folder elements pass unchanged.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class IvyGeneratedLibFilter extends ViewerFilter
{
  /**
   * Entries are compared against the portable project-relative path, so they use forward slashes
   * and match only these exact folders below the project root.
   */
  private static Set<String> IVY_MANAGED_LIBS = Set.of("lib/mvn-deps", "lib/generated");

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
    if ("lib_ws".equals(relativePath))
    {
      return false;
    }
    if ("lib".equals(relativePath))
    {
      // show libs when any other non-generated dir
      try
      {
        // For example, a lib holding only lib/generated is hidden, while one also holding
        // lib/custom is shown. Plain files never count, so a lib with only jar files is hidden
        // too.
        var resources = dir.members();
        return Arrays.stream(resources)
                .anyMatch(IvyGeneratedLibFilter::isNonIvyManagedChild);
      }
      catch (CoreException ex)
      {
        // If the children cannot be read, lib is kept visible.
        return true;
      }
    }

    // hide ivy managed lib dirs
    if (IVY_MANAGED_LIBS.contains(relativePath))
    {
      return false;
    }
    return true;
  }

  private static boolean isNonIvyManagedChild(IResource res)
  {
    if (res instanceof IFolder dir)
    {
      var path = dir.getProjectRelativePath().toPortableString();
      return !IVY_MANAGED_LIBS.contains(path);
    }
    return false;
  }

}
