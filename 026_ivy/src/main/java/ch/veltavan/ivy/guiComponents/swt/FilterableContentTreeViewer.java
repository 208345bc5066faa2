package ch.veltavan.ivy.guiComponents.swt;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * The {@link FilterableContentTreeViewer} overrides the {@link #getFilteredChildren(Object)} method of its
 * {@link TreeViewer} super class to enable fetching a reduced set of children elements from the underlying
 * {@link IContentProvider}, if the given content provider is filterable, i.e. implements the
 * {@link IFilterableContentProvider} interface. If so, not all elements are fetched from the
 * {@link ITreeContentProvider#getChildren(Object)} method, but a filtered subset using the
 * {@link IFilterableContentProvider#getChildren(Object, ViewerFilter[])} method.
 */
public class FilterableContentTreeViewer extends TreeViewer
{
  /**
   * Constructor corresponding to the {@link TreeViewer#TreeViewer(Tree)} constructor
   * @param tree the tree
   */
  public FilterableContentTreeViewer(Tree tree)
  {
    super(tree);
  }

  /**
   * Overrides the {@link #getFilteredChildren(Object)} super method to fetch the children elements from the
   * {@link #getRawChildren(Object, ViewerFilter[])} method, passing the currently installed filters.
   * @param parentElementOrTreePath a TreePath, or anything else
   * @return the children, filtered by the content provider if it is filterable using the currently installed
   *         {@link #getFilters()}
   */
  @Override
  protected Object[] getFilteredChildren(Object parentElementOrTreePath)
  {
    // Filters are handed to the content provider. Children of non-root nodes from a provider that
    // is not filterable come back unfiltered.
    ViewerFilter[] filters = this.getFilters();
    return getRawChildren(parentElementOrTreePath, filters);
  }

  /**
   * Get the direct children of the given object that are known by the installed content provider.
   * If the content provider is a filterable content provider (i.e. it implements {@link IFilterableContentProvider})
   * the given filters are passed to it. The children of the root are always filtered with the given filters.
   *
   * @param parentElementOrTreePath (required) an element in the tree (<b>or</b> alternatively a TreePath)
   * @param filters those filters which should be used implicitly (via the {@link IFilterableContentProvider})
   * @return all direct child elements (a subset if the content provider is filterable, else all elements)
   */
  protected Object[] getRawChildren(Object parentElementOrTreePath, ViewerFilter[] filters)
  {
    final Object parent;
    TreePath path;
    // Accepts either a TreePath or a plain element. The path stays null for a plain element until
    // it is rebuilt below.
    if (parentElementOrTreePath instanceof TreePath)
    {
      path = (TreePath) parentElementOrTreePath;
      parent = path.getLastSegment();
    }
    else
    {
      parent = parentElementOrTreePath;
      path = null;
    }
    if (parent != null)
    {
      // Root children always come from the unfiltered getRawChildren(Object), with the filters
      // applied here, even if the provider is filterable.
      if (equals(parent, getRoot()))
      {
        Object[] result = getRawChildren(parentElementOrTreePath);
        // Filters run in installed order, each one narrowing the previous result.
        for (ViewerFilter filter : filters)
        {
          result = filter.filter(this, parentElementOrTreePath, result);
        }
        return result;
      }
      IContentProvider contentProvider = getContentProvider();
      if (contentProvider instanceof ITreePathContentProvider)
      {
        ITreePathContentProvider tpcp =(ITreePathContentProvider)contentProvider;
        // A tree path provider needs a path. It is rebuilt from the element's tree item if one
        // exists, otherwise it falls back to a single-segment path.
        if (path == null)
        {
          Widget widget = findItem(parent);
          if (widget instanceof Item)
          {
            path = getTreePathFromItem((Item) widget);
          }
          if (path == null)
          {
            path = new TreePath(new Object[] {parent});
          }
        }
        Object[] result;
        if(tpcp instanceof IFilterableContentProvider)
        {
          result = ((IFilterableContentProvider)tpcp).getChildren(path, filters);
        }
        else
        {
          result = tpcp.getChildren(path);
        }
        if (result != null)
          return result;
      }
      else if (contentProvider instanceof ITreeContentProvider)
      {
        ITreeContentProvider tcp = (ITreeContentProvider)contentProvider;
        Object[] result;
        if(tcp instanceof IFilterableContentProvider)
        {
          // Receives the TreePath as passed in, or a one-segment path of the plain element.
          // Non-filterable providers get the element instead.
          result = ((IFilterableContentProvider)tcp).getChildren(path != null ? path : new TreePath(new Object[] {parent}), filters);
        }
        else
        {
          result = tcp.getChildren(parent);
        }
        if (result != null)
          return result;
      }
    }
    // Reached for a null parent, a provider of another kind, or a null child array.
    return new Object[0];
  }
}
