/*
 * Builds a filterable dialog for picking one column of the table that a database query targets.
 * The anonymous AbstractSelectionDialog subclass titles its shell with the query's table and fills
 * its content with a ColumnContentProvider, whose getElements expects a DatabaseQueryConfigurator
 * as input. create() builds the dialog, and setInput(configurator) then supplies that
 * configurator. getSelection passes a chosen column through the caller's function, so callers get
 * that function's result rather than the list element.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.action;

import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Create a ISelectionDialog for selecting one of the columns of a selected table.
 */
public class ColumnSelectionDialog
{
  
  /**
   * Create and initialize new Column Selection Dialog.
   */
  public static ISelectionDialog create(DatabaseQueryConfigurator configurator, Shell shell, Function<DbColumn, String> transformSelection)
  {
    AbstractSelectionDialog dialog = new AbstractSelectionDialog(shell)
    {
      
      @Override
      protected SelectionDialogContent createSelectionDialogContent(Composite parent)
      {
        // The table name of the query's SQL statement becomes the dialog title.
        SqlStatement sql = configurator.getElement().getQuery().getSql();
        getShell().setText(sql.getTable());
        return new DoubleClickFilterContent(parent, this, new ColumnContentProvider());
      }
      
      @Override
      public Object getSelection()
      {
        Object selection = super.getSelection();
        // Any selection that is not a column element is returned as is, without the transform.
        if (selection instanceof ColumnContentProvider.ColumnElement columnElement)
        {
          var selected = columnElement.getData();
          return transformSelection.apply(selected);
        }
        return selection;
      }
    };
    // The dialog is created before its input is set; SqlOperationDialog.defaultOps uses the same
    // order.
    dialog.create();
    dialog.setInput(configurator);
    return dialog;
  }

}
