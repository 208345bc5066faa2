/*
 * Tree item for a match from an indexed search: it shows the matching object's name, with the
 * project name appended when asked, and on double-click opens the object's workspace file in an
 * editor. When the object has no resource path or the file no longer exists, the inherited
 * showOutdatedInfo is called with a message instead.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class IndexedSearchItem extends SearchResultItem
{
  private final boolean appendProjectQualifier;

  public IndexedSearchItem(Object match, boolean appendProjectQualifier)
  {
    super(match);
    this.appendProjectQualifier = appendProjectQualifier;
  }

  protected SearchMatch<ISearchableIndexField, IIndexedObject> getMatch()
  {
    // The generic part of the cast is unchecked; data that is not a SearchMatch at all throws
    // ClassCastException here.
    return (SearchMatch<ISearchableIndexField, IIndexedObject>) getData();
  }

  @Override
  public StyledString getStyledText()
  {
    StyledString styledString = new StyledString(getMatch().getMatchingObject().getName());
    if (appendProjectQualifier)
    {
      // Example: object "Order" in project "shop" renders as "Order - shop", with the suffix in
      // qualifier style.
      styledString.append(" - "+getMatch().getMatchingObject().getSearchSpace().getProject().getName(), StyledString.QUALIFIER_STYLER);
    }
    return styledString;
  }

  @Override
  public void showInEditor(IWorkbenchPage page)
  {
    IIndexedObject matchingObject = getMatch().getMatchingObject();
    String pathToResource = matchingObject.getPathToResource();
    if (pathToResource == null)
    {
      showOutdatedInfo(page, "Skipped opening of '"+ matchingObject.getName() + "' as it does no longer exist.");
      return;
    }
    // The path is resolved against the workspace root; getFile returns a handle without checking
    // existence, hence the exists test.
    IFile referencedFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(pathToResource));
    if (referencedFile != null && referencedFile.exists())
    {
      try
      {
        // IDE.openEditor picks the editor registered for the file and opens it in the given page.
        IDE.openEditor(page, referencedFile);
      }
      catch (PartInitException ex)
      {
        // do nothing
      }
      // Returns after the attempt even if opening failed, so the outdated notice appears only for
      // a missing path or file.
      return;
    }
    showOutdatedInfo(page, "Skipped opening of '"+ matchingObject.getName() + "' as it does no longer exist.");
  }

}
