/*
 * Builds the rows of the user dialog selection list from the input projects. Rows begin with
 * create-new entries for JSF and JSFOffline and a separator. Then, for each project, come its own
 * dialogs and the dialogs found beyond them, followed by an optional empty entry. The flags in
 * UserDialogContentFilter decide which groups are added. A final pass removes rows whose view
 * technology is not in the filter's identifier list.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.EmptyElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SeparatorElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.UserDialogSelectionDialog.UserDialogContentFilter;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

class UserDialogSelectionContentProvider extends AbstractStructuredContentProvider
{
  private final static Logger LOGGER = Logger.getPackageLogger(UserDialogSelectionContentProvider.class);
  
  private final UserDialogContentFilter contentFilter;

  UserDialogSelectionContentProvider(UserDialogContentFilter contentFilter)
  {
    this.contentFilter = contentFilter;
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    // A LinkedHashSet keeps insertion order as display order and ignores an entry equal to one
    // already present.
    Set<AbstractSelectableElement<IUserDialog>> filteredEntries = new LinkedHashSet<>();
    filteredEntries.add(new CreateNewUserDialogElement("JSF"));
    filteredEntries.add(new CreateNewUserDialogElement("JSFOffline"));
    filteredEntries.add(new SeparatorElement<>());


    for (IIvyProject ivyProject : IvyProjectUtil.toIvyProjects(inputElement))
    {
      // A ResourceDataModelException is logged and skips only the rest of that project; the other
      // projects are still listed.
      try
      {
        IProjectUserDialogManager userDialogManager = IProjectUserDialogManager.of(ivyProject.project());

        Set<AbstractSelectableElement<IUserDialog>> localDialogs = getLocalDialogs(userDialogManager);

        if (contentFilter.showDialogsOfCurrentProject)
        {
          filteredEntries.addAll(localDialogs);
        }

        if (contentFilter.showDialogsFromRequiredProjects)
        {
          // Removing the local dialogs leaves only those found elsewhere: if A, B and C are found
          // in total and A is local, this adds B and C. removeAll depends on
          // AbstractSelectableElement's equality.
          Set<AbstractSelectableElement<IUserDialog>> allDialogs = getAllDialogs(userDialogManager);
          allDialogs.removeAll(localDialogs);
          filteredEntries.addAll(allDialogs);
        }
      }
      catch (ResourceDataModelException ex)
      {
        LOGGER.error(ex);
      }
    }

    if (contentFilter.showEmptyEntry)
    {
      filteredEntries.add(EmptyElement.createDefault());
    }

    // Filtering runs after every group is added, so the fixed rows pass the same view technology
    // check as the dialogs.
    filteredEntries = applyContentFilter(filteredEntries);

    return filteredEntries.toArray();
  }

  private Set<AbstractSelectableElement<IUserDialog>> getAllDialogs(IProjectUserDialogManager userDialogManager)
  {
    return UserDialogElement.createUserDialogElements(userDialogManager.findAllUserDialogs());
  }

  private Set<AbstractSelectableElement<IUserDialog>> getLocalDialogs(IProjectUserDialogManager userDialogManager)
  {
    return UserDialogElement.createUserDialogElements(userDialogManager.getUserDialogs());
  }

  private Set<AbstractSelectableElement<IUserDialog>> applyContentFilter(Set<AbstractSelectableElement<IUserDialog>> selectionElements)
  {
    Iterator<AbstractSelectableElement<IUserDialog>> iterator = selectionElements.iterator();
    while (iterator.hasNext())
    {
      AbstractSelectableElement<IUserDialog> selectionElement = iterator.next();
      boolean keep = selectByViewTechnology(selectionElement);
      if (!keep)
      {
        iterator.remove();
      }
    }
    return selectionElements;
  }

  private boolean selectByViewTechnology(AbstractSelectableElement<IUserDialog> selectionElement)
  {
    // Without a list of view technology ids, every row is kept.
    boolean viewTechFilterNotDefined = contentFilter.viewTechnologyIdentifiers == null;
    if (viewTechFilterNotDefined)
    {
      return true;
    }
    // These rows are kept under any filter; the separator has no data object to read an id from.
    if (SeparatorElement.isSeparator(selectionElement) || EmptyElement.isDefault(selectionElement))
    {
      return true;
    }
    String viewTechnologyId;
    // Create-new entries hold their id directly, while all other entries read it from the wrapped
    // dialog. With identifiers ["JSF"], the JSFOffline create-new entry is removed and the JSF one
    // stays.
    if (CreateNewUserDialogElement.isCreateNew(selectionElement))
    {
      viewTechnologyId = ((CreateNewUserDialogElement)selectionElement).getViewTechnologyId();
    }
    else
    {
      viewTechnologyId = selectionElement.getData().getViewTechnologyId();
    }
    return contentFilter.viewTechnologyIdentifiers.contains(viewTechnologyId);
  }
}
