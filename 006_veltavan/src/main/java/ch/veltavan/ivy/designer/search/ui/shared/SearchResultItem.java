/*
 * Base node of the search-result tree: it holds an arbitrary data object, a parent link and an
 * insertion-ordered set of children. Subclasses override the label, image, highlighting, editor
 * opening and sort priority; the defaults here return null, false or 0, or do nothing. Equality
 * and hash code depend only on the data. Because of that, a child set rejects a second node that
 * wraps equal data, and SearchResultModel.addChildIfMissing relies on this to merge shared
 * parents.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.search.internal.ui.text.DecoratingFileSearchLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;

public class SearchResultItem
{
  /**
   * Package-private so that SearchResultModel.addChildIfMissing can set it; it stays null for the
   * root and for nodes never added.
   */
  SearchResultItem parent;
  /**
   * Insertion order is kept, so the first child is the earliest added;
   * SearchResultModel.getTopMatchingNodePath depends on that.
   */
  private final Set<SearchResultItem> children = new LinkedHashSet<>();
  private final Object data;

  public SearchResultItem(Object data)
  {
    this.data = data;
  }

  public StyledString getStyledText()
  {
    return null;
  }

  public boolean highlight(SearchMatch<? extends ISearchableField, ?> match)
  {
    return false;
  }

  protected final StyledString.Styler getMatchHighlightStyler()
  {
    return DecoratingFileSearchLabelProvider.HIGHLIGHT_STYLE;
  }

  public Image getImage()
  {
    return null;
  }

  @SuppressWarnings("unchecked")
  public <T> T getData()
  {
    return (T) data;
  }

  public Set<SearchResultItem> getChildren()
  {
    return children;
  }

  public SearchResultItem getParent()
  {
    return parent;
  }

  public void showInEditor(IWorkbenchPage page)
  {
  }

  protected final void showOutdatedInfo(IWorkbenchPage page, String message)
  {
    // The caller's message is shown with an added line asking the user to run the search again.
    SwtCommonDialogs.openInformationDialog(page.getWorkbenchWindow().getShell(), "Search result was deleted in the meantime", message+"\nPlease run the current search again to get updated search matches.");
  }

  public int getSortPriority()
  {
    return 0;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof SearchResultItem))
    {
      return false;
    }
    // Only the data is compared and the item class is ignored, so a ProjectSearchItem and a
    // SimpleSearchResultItem wrapping equal data count as equal.
    return new EqualsBuilder().append(data, ((SearchResultItem)obj).data).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same data as equals, which keeps the child sets consistent.
    return new HashCodeBuilder().append(data).toHashCode();
  }
}
