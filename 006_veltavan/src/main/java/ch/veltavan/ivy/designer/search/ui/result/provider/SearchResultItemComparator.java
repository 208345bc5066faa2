/*
 * Orders search result items in a viewer by sort priority, highest first; any pair that is not two
 * SearchResultItems falls back to the default ViewerComparator ordering.
 */
package ch.veltavan.ivy.designer.search.ui.result.provider;

import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * {@link SearchResultItem} comparator for sorting them
 * 
 */
public class SearchResultItemComparator extends ViewerComparator
{

  public SearchResultItemComparator()
  {
    super();
  }

  @Override
  public int compare(Viewer viewer, Object e1, Object e2)
  {
    if (!(e1 instanceof SearchResultItem) || !(e2 instanceof SearchResultItem))
    {
      return super.compare(viewer, e1, e2);
    }
    return compare((SearchResultItem)e1, (SearchResultItem)e2);
  }

  private int compare(SearchResultItem e1, SearchResultItem e2)
  {
    // The arguments are swapped to sort in descending order: priorities 5 and 2 give
    // Integer.compare(2, 5) = -1, so the item with 5 comes first.
    return Integer.compare(e2.getSortPriority(), e1.getSortPriority());
  }

}
