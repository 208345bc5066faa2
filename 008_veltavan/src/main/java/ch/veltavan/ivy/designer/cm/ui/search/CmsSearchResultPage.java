/*
 * Turns CMS search matches into tree items, either under project-then-namespace parents or under
 * namespace parents alone. Each match is wrapped in a CmsSearchItem. The item resolves the matched
 * content object through its CMS search space, caching the first hit, and uses it for the icon and
 * for opening the editor.
 */
package ch.veltavan.ivy.designer.cm.ui.search;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.search.CmsSearchField;
import ch.veltavan.ivy.cm.search.ContentManagementSearchSpace;
import ch.veltavan.ivy.designer.cm.ui.ContentManagementUIPlugin;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons.CmIconCache;
import ch.veltavan.ivy.designer.search.ui.shared.AbstractIvySearchResultPage;
import ch.veltavan.ivy.designer.search.ui.shared.IndexedSearchItem;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultModel;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;

public class CmsSearchResultPage extends AbstractIvySearchResultPage<CmsSearchField, IIndexedObject>
{
  @Override
  protected void handleProjectMatch(SearchResultModel searchResultModel, SearchMatch<CmsSearchField, IIndexedObject> match)
  {
    IIndexedObject matchedIndex = match.getMatchingObject();
    // Builds or reuses the parent chain of project and namespace folders with folder icons,
    // returning the innermost item as the match's parent.
    SearchResultItem parentItem = searchResultModel.createProjectParents(
            matchedIndex.getSearchSpace().getProject(), 
            matchedIndex.getNamespace(), 
            IconFactory.get().getFolderIcon16());
    // addChildIfMissing keeps a match that reaches the same parent twice from being listed twice;
    // false because the project already appears as an ancestor.
    searchResultModel.addChildIfMissing(parentItem, new CmsSearchItem(match, false));
  }

  @Override
  protected void handleNamespaceMatch(SearchResultModel namespaceResultModel,
          SearchMatch<CmsSearchField, IIndexedObject> match)
  {
    IIndexedObject matchedIndex = match.getMatchingObject();
    // Namespace grouping has no project level, so parents carry the CMS icon and the child below
    // is built with true.
    SearchResultItem parentItem = namespaceResultModel.createNamespaceParents(
            matchedIndex.getNamespace(), 
            ContentManagementUIPlugin.getDefault().getIconCache().getCmsIcon());
    namespaceResultModel.addChildIfMissing(parentItem, new CmsSearchItem(match, true));
  }
  
  private static class CmsSearchItem extends IndexedSearchItem
  {
    /**
     * Cache for the resolved object; it stays null when lookup fails, so later calls try again.
     */
    private ContentObject co;

    public CmsSearchItem(Object match, boolean appendProjectQualifier)
    {
      super(match, appendProjectQualifier);
    }

    public Image getImage()
    {
      CmIconCache iconCache = ContentManagementUIPlugin.getDefault().getIconCache();
      ContentObject contentObject = getContentObject();
      // Matches whose content object cannot be resolved still show, with the unknown icon.
      if (contentObject == null)
      {
        return iconCache.getUnknownIcon();
      }
      return iconCache.getCoIcon(contentObject);
    }
    
    public void showInEditor(IWorkbenchPage page)
    {
      CmsHelper.openContentObjectEditor(page.getWorkbenchWindow().getShell(), getContentObject());
    }
    
    /**
     * Resolves on first use and reuses the cached object afterwards.
     */
    private ContentObject getContentObject()
    {
      if (co == null)
      {
        ISearchSpace searchSpace = getMatch().getMatchingObject().getSearchSpace();
        // Only CMS search spaces can resolve an object; any other space leaves the result null.
        if (searchSpace instanceof ContentManagementSearchSpace)
        {
          ContentManagementSearchSpace cmSearch = (ContentManagementSearchSpace) searchSpace;
          // The NAME_AND_PATH index value serves as the URI for the CMS lookup, and an absent
          // object maps to null.
          String uri = getMatch().getMatchingObject().getIndexField(CmsSearchField.NAME_AND_PATH).getValueAsString();
          co = cmSearch.cms().get(uri).orElse(null);
        }
      }
      return co;
    }
  }
}
