/*
 * Viewer filter that keeps only the package fragment root named src_hd and leaves non-root
 * elements untouched.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import java.util.Objects;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides all package fragment roots except the classic java sources (src_hd)
 */
public class JavaSourcesFilter extends ViewerFilter
{
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    if (element instanceof IPackageFragmentRoot)
    {
      var root = (IPackageFragmentRoot) element;
      // Objects.equals tolerates a null name, which is rejected. The match is by name alone, in
      // any project.
      if (Objects.equals(root.getElementName(), "src_hd"))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    return true;
  }

}
