/*
 * Shows a filterable dialog for picking one table name out of a list of strings. The caller
 * supplies a List as the input; DbTablesProvider wraps each String entry in a Table element, which
 * shows the name with a table icon. getSelection unwraps the chosen element back to its plain
 * name.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.action;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DbTableSearchDialog extends AbstractSelectionDialog
{

  /**
   * Turns the dialog input into Table elements.
   */
  private static class DbTablesProvider extends AbstractStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      // Only a List input yields elements, and entries that are not Strings are dropped: a list
      // holding "orders" and 5 gives a single Table.
      if (inputElement instanceof List<?> elements)
      {
        return elements.stream()
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .map(Table::new)
                .toArray(Table[]::new);
      }
      // Any other input, including null, gives an empty array.
      return new Object[0];
    }

    /**
     * The table name is its text, simple name and id, so duplicate names in the input give
     * elements with equal ids.
     */
    private static class Table extends AbstractSelectableElement<String>
    {
      public Table(String tblName)
      {
        super(tblName);
      }

      @Override
      protected StyledString getStyledText(StylerProvider provider)
      {
        return new StyledString(data);
      }

      @Override
      protected Image getImage(ImageProvider provider)
      {
        return provider.getIconFactory().getTable(Size.SIZE_16);
      }

      @Override
      public String getSimpleName()
      {
        return getData();
      }

      @Override
      public String getId()
      {
        return getData();
      }
    }
  }

  public DbTableSearchDialog(Shell shell)
  {
    super(shell);
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    // The title is fixed and does not depend on the input.
    getShell().setText("Select Table");
    return new DoubleClickFilterContent(parent, this, new DbTablesProvider());
  }

  @Override
  public String getSelection()
  {
    var selection = super.getSelection();
    // The raw-typed check accepts any selectable element, and the cast assumes String data, which
    // every Table element holds.
    if (selection instanceof AbstractSelectableElement abstractSelectableElement)
    {
      return (String) abstractSelectableElement.getData();
    }
    // Any other selection gives null.
    return null;
  }
}
