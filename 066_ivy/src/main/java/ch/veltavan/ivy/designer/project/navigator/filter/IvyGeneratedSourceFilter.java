/*
 * Viewer filter whose select rejects package fragment roots named in GENERATED_SRC and accepts
 * everything else.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import java.util.Set;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the generated source roots of ivy projects
 * <ul>
 * <li>src_dataClasses</li>
 * <li>src_generated</li>
 * <li>src_wsproc</li>
 * </ul>
 */
public class IvyGeneratedSourceFilter extends ViewerFilter
{
  private static Set<String> GENERATED_SRC = Set.of(
          "src_dataClasses",
          "src_generated",
          "src_wsproc");

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    // Only the root's element name is checked, so a root with one of these names is hidden in any
    // project.
    if (element instanceof IPackageFragmentRoot
            && GENERATED_SRC.contains(((IPackageFragmentRoot) element).getElementName()))
    {
      return false;
    }
    return true;
  }
}
