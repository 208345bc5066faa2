/*
 * Places data class search matches into the result tree, grouped either by project and namespace
 * or by namespace alone. Each match is shown as an item with the data class icon.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.search;

import ch.veltavan.ivy.designer.search.ui.shared.AbstractIvySearchResultPage;
import ch.veltavan.ivy.designer.search.ui.shared.IndexedSearchItem;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultModel;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.swt.graphics.Image;

public class DataClassSearchResultPage extends AbstractIvySearchResultPage<ISearchableIndexField, IIndexedObject>
{

  @Override
  protected void handleProjectMatch(SearchResultModel searchResultModel, SearchMatch<ISearchableIndexField, IIndexedObject> match)
  {
    IIndexedObject matchedIndex = match.getMatchingObject();
    // In the project view, parents are built from the match's project and namespace with the group
    // icon. The item omits the project qualifier because its project already appears above it.
    SearchResultItem parentItem = searchResultModel.createProjectParents(matchedIndex.getSearchSpace()
            .getProject(), matchedIndex.getNamespace(), IconFactory.get().getIvyDataClassGroup16());
    searchResultModel.addChildIfMissing(parentItem, new DataClassItem(match, false));
  }

  @Override
  protected void handleNamespaceMatch(SearchResultModel namespaceResultModel, SearchMatch<ISearchableIndexField, IIndexedObject> match)
  {
    IIndexedObject matchedIndex = match.getMatchingObject();
    // The namespace view has no project level, so the item is created with its project qualifier
    // appended.
    SearchResultItem parentItem = namespaceResultModel.createNamespaceParents(matchedIndex.getNamespace(),
            IconFactory.get().getIvyDataClassPackage16());
    namespaceResultModel.addChildIfMissing(parentItem, new DataClassItem(match, true));
  }

  private static class DataClassItem extends IndexedSearchItem
  {

    public DataClassItem(SearchMatch<ISearchableIndexField, IIndexedObject> match,
            boolean appendProjectQualifier)
    {
      super(match, appendProjectQualifier);
    }

    @Override
    public Image getImage()
    {
      // Every data class item shows the same icon, whatever the match.
      return IconFactory.get().getIvyDataClass16();
    }

  }

}
