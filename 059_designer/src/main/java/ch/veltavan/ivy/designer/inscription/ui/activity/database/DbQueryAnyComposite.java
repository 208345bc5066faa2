/*
 * Builds the panel for a free-form SQL query. From top to bottom it holds a label, a multi-line
 * IvyScript macro editor with column, SQL operation and attribute browser actions, a wrapped
 * warning about SQL injection, and a checkbox for quoting IvyScript variables.
 * DbQueryAnyUiModel.bindTo binds the editor and the checkbox through QueryTabComposite.any and
 * passes the configurator in through setConfigurator, which the column browser reads through a
 * lambda.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.designer.ide.actions.AttributeBrowserAction;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.action.SqlOperationAction;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.action.TableColumnBrowser;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DbQueryAnyComposite extends Composite
{
  public final IvyScriptEditor script;
  public final Button quote;
  private DatabaseQueryConfigurator configurator;

  public DbQueryAnyComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(1, false));

    var lbl = new Label(this, SWT.NONE);
    lbl.setText("SQL Query");

    // The lambda reads the configurator field when it is invoked, so a configurator set after
    // construction is seen.
    var dbColumns = new TableColumnBrowser.Provider(()-> configurator, c -> false, DbColumn::name);
    script = IvyInscriptionScript.createMacro(this)
    		.actions(dbColumns, SqlOperationAction.PROVIDER, AttributeBrowserAction.PROVIDER)
    		.styleMultiLine()
    		.toScriptEditor();
    var grid = new GridData(SWT.FILL, SWT.FILL, true, true);
    // The editor takes all spare space but is kept at least 100 pixels tall.
    grid.minimumHeight = 100;
    script.setLayoutData(grid);

    // In a one-column GridLayout the order of creation sets the vertical order, so the warning
    // appears between the editor and the checkbox.
    var warning = sqlInjectWarning();
    var warnGrid = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
    warning.setLayoutData(warnGrid);

    // The checkbox selection is bound to the quote model in DbQueryAnyUiModel.bindTo.
    quote = new Button(this, SWT.CHECK);
    quote.setText("Quote ivyScript variables");
    var opt = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
    quote.setLayoutData(opt);
  }

  public void setConfigurator(DatabaseQueryConfigurator configurator)
  {
    this.configurator = configurator;
  }

  /**
   * The wrapper's first column holds the warning icon pinned to the top left; the second holds the
   * message label, created with SWT.WRAP and filling the column, so the text can wrap within the
   * width it is given.
   */
  private Composite sqlInjectWarning()
  {
    var wrapper = new Composite(this, SWT.NONE);
    wrapper.setLayout(new GridLayout(2, false));

    var warn = new Label(wrapper, SWT.NONE);
    warn.setImage(IconFactory.get(this).getWarn(Size.SIZE_16));
    var warnGr = new GridData(SWT.LEFT, SWT.TOP, false, false);
    warn.setLayoutData(warnGr);

    var info = new Label(wrapper, SWT.WRAP);
    info.setText("The use of 'any query' can lead to SQL injection vulnerabilities. "
            + "See the 'help' docs for more information.");
    info.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    return wrapper;
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new DbQueryAnyComposite(shell, SWT.NONE));
  }
}
