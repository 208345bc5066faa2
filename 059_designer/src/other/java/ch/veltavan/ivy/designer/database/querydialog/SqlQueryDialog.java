/*
 * A non-blocking dialog around SqlQueryComposite that preselects a database configuration and
 * remembers the last query for each configuration. When the dialog area is built, the composite
 * gets the configuration and the text from the load supplier. On close, the current text goes to
 * the save consumer before the shell closes. By default both roles are one QueryStore, which keys
 * the query by the configuration's friendly name in this dialog's settings section. setQuery
 * replaces only the loader, so saving still goes to the store. Without a configuration, nothing is
 * loaded or saved.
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

/**
 * Dialog to run an query SQL on a database
 *
 */
public class SqlQueryDialog extends Dialog {

  private SqlQueryComposite queryComposite;
  private IDatabaseConfiguration defaultSelection;
  private Supplier<String> load;
  private Consumer<String> save;

  public static void openSqlQueryDialog(Shell parentShell, IDatabaseConfiguration selectedConfig) {
    SqlQueryDialog dialog = new SqlQueryDialog(parentShell, selectedConfig);
    dialog.open();
  }

  public SqlQueryDialog(Shell parentShell, IDatabaseConfiguration selectedConfig) {
    super(parentShell);
    this.defaultSelection = selectedConfig;

    // open returns at once, so openSqlQueryDialog does not wait for the dialog to close.
    setBlockOnOpen(false);
    setShellStyle(SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.TITLE);
    QueryStore store = new QueryStore();
    this.load = store;
    this.save = store;
  }

  /**
   * Takes effect only if called before open, because load.get is read in createDialogArea; returns
   * this for chaining.
   */
  public SqlQueryDialog setQuery(Supplier<String> loader) {
    this.load = loader;
    return this;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    queryComposite = new SqlQueryComposite(parent, SWT.NONE);
    queryComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    if (defaultSelection != null) {
      queryComposite.setDatabaseSelection(defaultSelection);
    }
    queryComposite.setSqlQuery(load.get());
    return queryComposite;
  }

  @Override
  public boolean close() {
    // Saving comes before super.close disposes the widgets, after which the text could no longer
    // be read.
    save.accept(queryComposite.getSqlQuery());
    return super.close();
  }

  private class QueryStore implements Supplier<String>, Consumer<String> {
    private String loadLastQuery() {
      if (defaultSelection == null) {
        return null;
      }
      return getDialogBoundsSettings().get(getLastQueryName());
    }

    private String getLastQueryName() {
      // A configuration named "main" stores its query under "LAST_QUERY#main".
      return "LAST_QUERY#"+defaultSelection.getUserFriendlyName();
    }

    @Override
    public void accept(String query) {
      if (defaultSelection == null) {
        return;
      }
      getDialogBoundsSettings().put(getLastQueryName(), query);
    }

    @Override
    public String get() {
      // A missing or empty stored value becomes "", so the editor always receives a non-null
      // string.
      return StringUtils.defaultIfEmpty(loadLastQuery(), "");
    }
  }

  /**
   * Because this returns a section, JFace also keeps the dialog's size and location there, beside
   * the saved queries.
   */
  protected IDialogSettings getDialogBoundsSettings() {
    return DesignerIDEPlugin.getDefault().getDialogSettingsSection(this.getClass().getName());
  }

  @Override
  protected Point getInitialSize() {
    Point initialSize = super.getInitialSize();
    // If either dimension is too small, both are replaced: a computed 1000x500 becomes 800x600.
    if (initialSize.x < 800 || initialSize.y < 600) {
      return new Point(800, 600);
    }
    return initialSize;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("SQL Query");
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    Button button = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    // Close is the only button; selecting it calls close(), which saves the query first.
    button.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> close()));
  }
}
