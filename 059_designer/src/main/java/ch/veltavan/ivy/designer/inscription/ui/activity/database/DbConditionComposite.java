/*
 * Builds the panel for editing a query's condition as a multi-line IvyScript macro text, with
 * column, SQL operation and attribute browser actions attached to the editor. The column browser
 * reads the configurator through a lambda, so setConfigurator may be called after construction;
 * DbConditionUiModel.bindTo does this when it binds the editor to the condition model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.designer.ide.actions.AttributeBrowserAction;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.action.SqlOperationAction;
import ch.veltavan.ivy.designer.inscription.ui.activity.database.action.TableColumnBrowser;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DbConditionComposite extends Composite
{
  public final IvyScriptEditor script;
  private DatabaseQueryConfigurator configurator;

  public DbConditionComposite(Composite parent, int style)
  {
    super(parent, style);

    var layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.horizontalSpacing = 0;
    setLayout(layout);

    // The lambda reads the configurator field each time it is invoked, so it sees the value later
    // set through setConfigurator rather than the null held during construction.
    var dbColumns = new TableColumnBrowser.Provider(()-> configurator, c -> false, DbColumn::name);
    script = IvyInscriptionScript.createMacro(this)
    		.actions(dbColumns, SqlOperationAction.PROVIDER, AttributeBrowserAction.PROVIDER)
    		.styleMultiLine()
    		.toScriptEditor();
    var grid = new GridData(SWT.FILL, SWT.FILL, true, true);
    // The editor fills the remaining space in both directions but is kept at least 100 pixels
    // tall.
    grid.minimumHeight = 100;
    script.setLayoutData(grid);
  }

  public void setConfigurator(DatabaseQueryConfigurator configurator)
  {
    this.configurator = configurator;
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new DbConditionComposite(shell, SWT.NONE));
  }
}
