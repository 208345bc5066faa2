/*
 * A non-blocking, resizable JFace dialog that hosts SqlQueryComposite for one database
 * configuration and remembers the last query typed. By default a single QueryStore acts as both
 * loader and saver. When the dialog area is built, the loader fills the editor, and on close the
 * editor text is stored in the plugin's dialog settings under a key derived from the
 * configuration's friendly name. setQuery replaces only the loader, so a supplied query is still
 * saved on close. With no configuration, nothing is stored and the stored-query loader yields an
 * empty editor.
 */
package ch.veltavan.ivy.designer.database.querydialog;

import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SqlQueryDialog extends Dialog
{
  private SqlQueryComposite queryComposite;
  private final IDatabaseConfiguration defaultSelection;
  private Supplier<String> load;
  private final Consumer<String> save;

  /**
   * Queries are keyed per configuration name, e.g. a configuration named "Orders" stores under
   * "LAST_QUERY#Orders".
   */
  private class QueryStore implements Supplier<String>, Consumer<String>
  {

    private String loadLastQuery()
    {
      return defaultSelection == null ? null : getDialogBoundsSettings().get(getLastQueryName());
    }

    private String getLastQueryName()
    {
      return "LAST_QUERY#" + defaultSelection.getUserFriendlyName();
    }

    @Override
    public void accept(String s)
    {
      if (defaultSelection == null)
      {
        return;
      }
      getDialogBoundsSettings().put(getLastQueryName(), s);
    }

    @Override
    public String get()
    {
      // A missing key yields null, which becomes "" so setSqlQuery receives non-null text.
      return StringUtils.defaultIfEmpty(loadLastQuery(), "");
    }
  }

  public static void openSqlQueryDialog(Shell parentShell, IDatabaseConfiguration selectedConfig)
  {
    SqlQueryDialog dialog = new SqlQueryDialog(parentShell, selectedConfig);
    dialog.open();
  }

  public SqlQueryDialog(Shell parentShell, IDatabaseConfiguration selectedConfig)
  {
    super(parentShell);
    this.defaultSelection = selectedConfig;

    // open returns at once and the modeless shell leaves the rest of the designer usable.
    setBlockOnOpen(false);
    setShellStyle(SWT.MODELESS | SWT.RESIZE | SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX);
    var store = new QueryStore();
    this.load = store;
    this.save = store;
  }

  /**
   * Must be called before open, since createDialogArea reads the loader; it returns this for
   * chaining.
   */
  public SqlQueryDialog setQuery(Supplier<String> load)
  {
    this.load = load;
    return this;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    queryComposite = new SqlQueryComposite(parent, SWT.NONE);
    queryComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    if (defaultSelection != null)
    {
      queryComposite.setDatabaseSelection(defaultSelection);
    }
    queryComposite.setSqlQuery(load.get());
    return queryComposite;
  }

  @Override
  public boolean close()
  {
    // The query is saved before super.close disposes the widgets, because getSqlQuery reads the
    // text widget.
    save.accept(queryComposite.getSqlQuery());
    return super.close();
  }

  protected IDialogSettings getDialogBoundsSettings()
  {
    // The settings section is named after the runtime class, so a subclass gets its own section.
    return DesignerIDEPlugin.getDefault().getDialogSettingsSection(getClass().getName());
  }

  @Override
  protected Point getInitialSize()
  {
    Point initialSize = super.getInitialSize();
    // Enforces a minimum size: if either side is too small both are reset, e.g. 1000x500 becomes
    // 800x600.
    if (initialSize.x < 800 || initialSize.y < 600)
    {
      initialSize = new Point(800, 600);
    }
    return initialSize;
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText("SQL Query");
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // The only button is Close, and it goes through close() so the query is saved.
    Button button = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    button.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> close()));
  }
}
