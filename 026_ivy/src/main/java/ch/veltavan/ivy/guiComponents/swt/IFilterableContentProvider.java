package ch.veltavan.ivy.guiComponents.swt;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A tree content provider that applies the viewer's filters itself, so it need not fetch the
 * children that the filters would drop (see {@link FilterableContentTreeViewer}).
 */
public interface IFilterableContentProvider
{
  /**
   * The children of the given path that pass all the given filters.
   */
  Object[] getChildren(TreePath parentPath, ViewerFilter[] filters);
}
