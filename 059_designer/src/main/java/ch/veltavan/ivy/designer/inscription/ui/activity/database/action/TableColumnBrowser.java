/*
 * An editor browser action that lets the user pick a column of the query's table and inserts text
 * derived from it into the IvyScript editor. It holds three callbacks: a supplier of the current
 * configurator, a veto that can suppress the dialog, and a function that turns the chosen column
 * into the text to insert, which ColumnSelectionDialog applies in getSelection. Provider keeps the
 * same callbacks and builds a new action for each shell and editor.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.action;

import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.ivyscript.IIvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.swt.icons.IconFactory;

import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class TableColumnBrowser extends AbstractBrowserAction
{
  /**
   * Called on each createDialog, so the dialog uses whatever configurator is current at that
   * moment, not the one at construction time.
   */
  private final Supplier<DatabaseQueryConfigurator> configurator;
  /**
   * A true result suppresses the dialog; the Boolean is unboxed, so a null result throws
   * NullPointerException.
   */
  private final Function<DatabaseQueryConfigurator, Boolean> veto;
  /**
   * Maps the picked column to the string that insertText writes into the document.
   */
  private final Function<DbColumn, String> select;

  public TableColumnBrowser(IIvyScriptEditor editor, Shell shell, Supplier<DatabaseQueryConfigurator> configurator, Function<DatabaseQueryConfigurator, Boolean> veto,
          Function<DbColumn, String> select)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.table.column.browser");
    this.veto = veto;
    this.select = select;
    this.configurator = configurator;
    if (shell != null)
    {
      setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get(shell.getDisplay()).getDatabase16()));
    }
  }

  @Override
  public ISelectionDialog createDialog(IDocument document, Shell shell)
  {
    // The supplier is called twice, once here and once for the dialog, so both calls must yield
    // the same configurator; when vetoed, null is returned instead of a dialog.
    if (veto.apply(configurator.get()))
    {
      return null;
    }
    return ColumnSelectionDialog.create(this.configurator.get(), shell, select);
  }

  @Override
  protected String insertText(String selection, Point caret) throws BadLocationException
  {
    // IDocument.replace takes offset, length and text, so caret.x is the offset and caret.y the
    // length of text that is overwritten.
    editor.getDocument().replace(caret.x, caret.y, selection);
    return selection;
  }

  /**
   * Keeps the callbacks so that every action it creates shares the same configurator supplier,
   * veto and column transform.
   */
  public static final class Provider implements IIvyScriptBrowserActionProvider
  {
    private Supplier<DatabaseQueryConfigurator> configurator;
    private Function<DatabaseQueryConfigurator, Boolean> veto;
    private Function<DbColumn, String> select;
    
    public Provider(Supplier<DatabaseQueryConfigurator> configurator, Function<DatabaseQueryConfigurator, Boolean> veto, Function<DbColumn, String> select)
    {
      this.configurator = configurator;
      this.veto = veto;
      this.select = select;
    }

    @Override
    public IAction createAction(Shell shell, IvyScriptEditor editor)
    {
      return new TableColumnBrowser(editor, shell, configurator, veto, select);
    }    
  }
}
