/*
 * Supplies the list area of the user-dialog selection dialog: a content provider driven by the
 * shared filter, a name filter bound to the search text, and a row of view-technology checkboxes.
 * Toggling a checkbox rewrites the filter's identifier list and refreshes the list. A double-click
 * behaves like OK.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElementFilter;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.FilterableSelectionAndNewDialogContent;
import ch.veltavan.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class UserDialogSelectionDialogContent extends FilterableSelectionAndNewDialogContent
{
  private final UserDialogSelectionDialog dialog;
  private final UserDialogSelectionDialog.UserDialogContentFilter contentFilter;
  private UserDialogSelectionOptionsPanel optionsPanel;

  UserDialogSelectionDialogContent(UserDialogSelectionDialog dialog, Composite parent, UserDialogSelectionDialog.UserDialogContentFilter searchFilter)
  {
    super(parent, SWT.NONE, new UserDialogSelectionContentProvider(searchFilter));
    this.dialog = dialog;
    this.contentFilter = searchFilter;
    // Requires `optionsPanel` to already have been assigned by `createAdditionalOptionsPanel`
    // during the super constructor; it then checks and disables checkboxes according to the
    // filter.
    optionsPanel.initializeComponents(contentFilter);
  }

  @Override
  public ViewerFilter createFilter(Text filterText)
  {
    return new FilterByName(filterText);
  }

  @Override
  protected void elementDoubleClicked()
  {
    // Going through `okPressed` means double-clicking a create-new entry opens the wizard, just as
    // OK does.
    dialog.okPressed();
  }

  @Override
  protected Composite createAdditionalOptionsPanel(Composite parent)
  {
    optionsPanel = new UserDialogSelectionOptionsPanel(parent, SWT.NONE);
    optionsPanel.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The cast holds because this listener is registered only on the panel's view-technology
        // checkboxes.
        Button selectedButton = (Button) e.getSource();
        List<Button> viewTechButtons = optionsPanel.getViewTechButtons();
        boolean isViewTechButton = viewTechButtons.contains(selectedButton);
        if (isViewTechButton)
        {
          // Replaces the list with a new one holding the checked identifiers; the content provider
          // holds this same filter object, so `refresh()` applies it.
          contentFilter.viewTechnologyIdentifiers = optionsPanel.getSelectedViewTechnologyIdentifiers();
          refresh();
        }
      }
    });
    return optionsPanel;
  }

  /**
   * Accepts an element when the search pattern matches its whole simple name or its whole id;
   * entries that are not `UserDialogElement` are tested on their id alone.
   */
  private static class FilterByName extends AbstractSelectableElementFilter<IUserDialog>
  {
    private final Text filterTextField;
    private Pattern filterPattern;
    private String lastFilterText;

    FilterByName(Text filterTextField)
    {
      this.filterTextField = filterTextField;
    }

    @Override
    protected boolean select(Viewer viewer, AbstractSelectableElement<IUserDialog> selectionElement)
    {
      String id = selectionElement.getId();
      if (selectionElement instanceof UserDialogElement)
      {
        String className = selectionElement.getSimpleName();
        return textFilterMatches(id, className);

      }
      return textFilterMatches(id, id);
    }

    private boolean textFilterMatches(String dialogId, String className)
    {
      // Recompiles the pattern only when the search text has changed since the last call, so one
      // compile serves every element of a refresh. The first call always compiles, because
      // `lastFilterText` starts as null.
      if (!filterTextField.getText().equals(lastFilterText))
      {
        lastFilterText = filterTextField.getText();
        filterPattern = StringUtil.convertSearchStringToRegExPattern(lastFilterText);
      }

      Matcher matcher = filterPattern.matcher(className);
      // `matches()` needs the whole string to match; `reset` reuses the same matcher for the
      // second candidate.
      if (matcher.matches() || matcher.reset(dialogId).matches())
      {
        return true;
      }

      return false;
    }
  }
}
