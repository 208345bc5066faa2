/*
 * Shows a filterable dialog listing the SQL comparison and logic operators. defaultOps creates the
 * dialog and sets SQL_OPERATORS as its input. OperationProvider then wraps each String in an
 * Operation element, which shows the operator with an operator icon. getSelection turns the chosen
 * element back into its operator string. main opens the default dialog on a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.action;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.swt.shell.RootTestShell;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SqlOperationDialog extends AbstractSelectionDialog
{

  /**
   * Turns a List input into Operation elements.
   */
  private static class OperationProvider extends AbstractStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      // Entries that are not Strings are skipped.
      if (inputElement instanceof List<?> elements)
      {
        return elements.stream()
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .map(Operation::new)
                .toArray(Operation[]::new);
      }
      // Input that is not a List, null included, gives no elements.
      return new Object[0];
    }

    private static class Operation extends AbstractSelectableElement<String>
    {
      public Operation(String operation)
      {
        super(operation);
      }

      @Override
      protected StyledString getStyledText(StylerProvider provider)
      {
        // The padded text is shown as is, spaces included.
        return new StyledString(data);
      }

      @Override
      protected Image getImage(ImageProvider provider)
      {
        return provider.getIconFactory().getOperator16();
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

  /**
   * Each operator carries a space on both sides so it can be inserted straight between operands:
   * "a" + " = " + "1" gives "a = 1". List.of makes the list unmodifiable.
   */
  public static final List<String> SQL_OPERATORS = List.of(
          " AND ",
          " OR ",
          " NOT ",
          " IS NULL ",
          " IS NOT NULL ",
          " < ",
          " <= ",
          " = ",
          " <> ",
          " > ",
          " >= ",
          " LIKE ",
          " NOT LIKE ");

  /**
   * Returns a dialog that is created and already has its input, ready to open.
   */
  public static SqlOperationDialog defaultOps(Shell shell)
  {
    var dialog = new SqlOperationDialog(shell);
    dialog.create();
    dialog.setInput(SQL_OPERATORS);
    return dialog;
  }

  public SqlOperationDialog(Shell shell)
  {
    super(shell);
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    getShell().setText("SQL Operators");
    return new DoubleClickFilterContent(parent, this, new OperationProvider());
  }

  @Override
  public String getSelection()
  {
    var selection = super.getSelection();
    // The cast to String holds because every Operation element carries String data.
    if (selection instanceof AbstractSelectableElement abstractSelectableElement)
    {
      return (String) abstractSelectableElement.getData();
    }
    // Any other selection gives null.
    return null;
  }

  /**
   * Opens the default operator dialog on a RootTestShell for manual checks; the open call is
   * scheduled through SwtRunnable.execAsync, and the callback returns null.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(shell -> {
      SqlOperationDialog dialog = SqlOperationDialog.defaultOps(shell);
      SwtRunnable.execAsync(() -> {
        dialog.open();
      });
      return null;
    });
  }
}
